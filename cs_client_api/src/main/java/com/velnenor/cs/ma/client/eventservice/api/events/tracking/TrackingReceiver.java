package com.velnenor.cs.ma.client.eventservice.api.events.tracking;

/**
 * A part of the tracking data that takes values from tracking events.
 */
public interface TrackingReceiver {

    /**
     * @param pEvent a tracking event
     * @return true when this receiver took the event's value
     */
    boolean populate(TrackingEvent pEvent);
}
