package com.velnenor.cs.ma.client.eventservice.api.events.flash;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;

/**
 * Flashing of a device ended. Reported as user behavior in category "flash", label "end", with
 * the status as value and, when flashing had started, the running time in seconds as numeric
 * value.
 */
public class FlashEndEvent extends AbstractEvent {

    /**
     * How the flash ended.
     */
    public enum Status {
        /** The device was flashed. */
        SUCCESS,
        /** Flashing failed. */
        FAIL
    }

    /**
     * @param pStatus how the flash ended
     * @param pRunningTimeSeconds the seconds flashing ran
     * @param pFlashStarted false when flashing never started
     */
    public FlashEndEvent(Status pStatus, int pRunningTimeSeconds, boolean pFlashStarted) {
        super(UBType.USER, "flash", "end");
        putUserBehaviorAttribute(UBAttributeKey.EVENT_VALUE, pStatus.name());
        if (pFlashStarted) {
            putUserBehaviorAttribute(UBAttributeKey.EVENT_NUMERIC_VALUE, Integer.toString(pRunningTimeSeconds));
        }
    }
}
