package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

/**
 * Top-level tracking document: a checksum plus the connected-device tracking tree, which starts as
 * an empty object.
 */
public class TrackingRepresentation implements TrackingReceiver {
    @SerializedName("checksum")   private String aChecksum;
    @SerializedName("connected-device-tracking") private ConnectedDeviceTrackingRepresentation aConnectedDeviceTracking = new ConnectedDeviceTrackingRepresentation();

    /**
     * Get Checksum
     * @return Checksum
     */
    public String getChecksum() {
        return aChecksum;
    }

    /**
     * Set Checksum
     * @param value The checksum to be set. Must not be null.
     */
    public void setChecksum(String value) {
        aChecksum = value;
    }

    /**
     * Get Connected Device Tracking
     * @return Connected Device Tracking
     */
    public ConnectedDeviceTrackingRepresentation getConnectedDeviceTracking() {
        return aConnectedDeviceTracking;
    }

    /**
     * Set Connected Device Tracking
     * @param pConnecteddevicetracking to be set. Must not be null.
     */
    public void setConnectedDeviceTracking(ConnectedDeviceTrackingRepresentation pConnecteddevicetracking) {
        aConnectedDeviceTracking = pConnecteddevicetracking;
    }

    @Override
    public boolean populate(TrackingEvent pEvent) {
        // Passes every event to the connected-device tracking and returns its answer. That field
        // must stay non-null, or this throws NullPointerException.
        return aConnectedDeviceTracking.populate(pEvent);
    }

}
