/*
 * Event carrying a device connection and a blocked flag, fixed at construction; the connection
 * getters read through to the wrapped DeviceConnection on each call.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.swup.ma.client.repair.api.types.DeviceConnection;

public class DeviceConnectionChangeEvent extends AbstractEvent {
    private DeviceConnection aDeviceConnection;
    private boolean aBlocked;

    public DeviceConnectionChangeEvent(DeviceConnection pDeviceConnection, boolean pBlocked) {
        aDeviceConnection = pDeviceConnection;
        aBlocked = pBlocked;
    }

    /**
     * Throws NullPointerException if the event was built with a null connection, and
     * getDeviceConnectionID does the same.
     */
    public boolean isDeviceConnected() {
        return aDeviceConnection.phoneConnected();
    }

    public String getDeviceConnectionID() {
        return aDeviceConnection.deviceConnectionId();
    }

    public boolean isBlocked() {
        return aBlocked;
    }
}
