package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

/**
 * The tracking data a {@link TrackingEvent} carries.
 */
public enum TrackingDataKey {
    /** The status of the diagnostics (RCA) data collection, a {@link CollectingStatus}. */
    RCADataCollection
}
