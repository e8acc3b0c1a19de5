package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * A piece of tracking data for the device session.
 */
public class TrackingEvent extends AbstractEvent {

    private final TrackingDataKey aKey;
    private final Object aValue;

    /**
     * @param pKey what the value is
     * @param pValue the value
     */
    public TrackingEvent(TrackingDataKey pKey, Object pValue) {
        aKey = pKey;
        aValue = pValue;
    }

    /**
     * @return what the value is
     */
    public TrackingDataKey getKey() {
        return aKey;
    }

    /**
     * @return the value as text, e.g. the name of a {@link CollectingStatus}; null for no value
     */
    public String getValueAsString() {
        return aValue == null ? null : aValue.toString();
    }
}
