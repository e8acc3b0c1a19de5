/*
 * Request for information on the device at the connection named by a string, paired with the
 * callback that takes either the result or the failure.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class GetDeviceInfoEvent extends AbstractEvent {
    private String aConnection;
    private GetDeviceInfoCallback aCallback;

    public GetDeviceInfoEvent(String pDeviceConnection, GetDeviceInfoCallback pCallback) {
        aConnection = pDeviceConnection;
        aCallback = pCallback;
    }

    public String getConnection() {
        return aConnection;
    }

    public GetDeviceInfoCallback getCallback() {
        return aCallback;
    }
}
