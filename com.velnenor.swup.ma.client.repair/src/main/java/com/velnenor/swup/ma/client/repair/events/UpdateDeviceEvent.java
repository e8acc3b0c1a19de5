/*
 * Request to update the device on a given connection with the service named by its ID, carrying
 * the callback that receives device info, progress and failures.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class UpdateDeviceEvent extends AbstractEvent {
    private String aConnection;
    private String aServiceID;
    private UpdateDeviceCallback aCallback;

    public UpdateDeviceEvent(String pDeviceConnection, String pServiceID, UpdateDeviceCallback pCallback) {
        aConnection = pDeviceConnection;
        aServiceID = pServiceID;
        aCallback = pCallback;
    }

    public String getConnection() {
        return aConnection;
    }

    public UpdateDeviceCallback getCallback() {
        return aCallback;
    }

    public String getServiceId() {
        return aServiceID;
    }
}
