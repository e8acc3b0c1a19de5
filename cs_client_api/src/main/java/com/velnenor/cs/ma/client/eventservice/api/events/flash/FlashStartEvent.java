package com.velnenor.cs.ma.client.eventservice.api.events.flash;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;

/**
 * Flashing of a device started. Reported as user behavior in category "flash", label "start",
 * with the kind of flash as value and the USB speed.
 */
public class FlashStartEvent extends AbstractEvent {

    /**
     * @param pRepair true for a software repair, false for a software update
     * @param pUSBSpeed the USB speed of the device
     * @param pRetry true when the flash is a retry of a failed one
     */
    public FlashStartEvent(boolean pRepair, String pUSBSpeed, boolean pRetry) {
        super(UBType.USER, "flash", "start");
        putUserBehaviorAttribute(UBAttributeKey.EVENT_VALUE, (pRepair ? "repair" : "update") + (pRetry ? "-retry" : ""));
        putUserBehaviorAttribute(UBAttributeKey.USB_SPEED, pUSBSpeed);
    }
}
