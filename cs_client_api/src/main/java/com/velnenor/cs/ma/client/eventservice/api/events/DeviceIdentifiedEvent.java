package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * A connected device has been identified.
 */
public class DeviceIdentifiedEvent extends AbstractEvent {

    private final String aDeviceSessionID;

    /**
     * @param pDeviceSessionID the id of the device's session
     */
    public DeviceIdentifiedEvent(String pDeviceSessionID) {
        aDeviceSessionID = pDeviceSessionID;
    }

    /**
     * @return the id of the device's session
     */
    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }
}
