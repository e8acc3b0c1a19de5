/*
 * Event carrying one boolean, the new device management state, which is fixed at construction and
 * read through getNewState.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class DeviceManagementEvent extends AbstractEvent {

    private boolean aNewState;

    public DeviceManagementEvent(boolean pNewState){
        aNewState = pNewState;
    }

    public boolean getNewState() {
        return aNewState;
    }
}
