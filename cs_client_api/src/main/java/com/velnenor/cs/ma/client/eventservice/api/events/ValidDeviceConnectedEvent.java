package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * A device that the client can serve has been connected.
 */
public class ValidDeviceConnectedEvent extends AbstractEvent {

    private final String aDeviceSessionID;

    /**
     * @param pDeviceSessionID the id of the device's session
     */
    public ValidDeviceConnectedEvent(String pDeviceSessionID) {
        aDeviceSessionID = pDeviceSessionID;
    }

    /**
     * @return the id of the device's session
     */
    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }
}
