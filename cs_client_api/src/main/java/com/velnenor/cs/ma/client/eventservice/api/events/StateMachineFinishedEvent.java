package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * The work on a connected device has finished.
 */
public class StateMachineFinishedEvent extends AbstractEvent {

    private final String aDeviceSessionID;

    /**
     * @param pDeviceSessionID the id of the device's session
     */
    public StateMachineFinishedEvent(String pDeviceSessionID) {
        aDeviceSessionID = pDeviceSessionID;
    }

    /**
     * @return the id of the device's session
     */
    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }
}
