package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

/**
 * The status of the diagnostics (RCA) data collection of a device session.
 */
public enum CollectingStatus {
    /** No data is collected for the session. */
    NOT_APPLICABLE
}
