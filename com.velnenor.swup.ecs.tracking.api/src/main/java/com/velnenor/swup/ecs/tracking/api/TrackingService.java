package com.velnenor.swup.ecs.tracking.api;

import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

/**
 * Service to access and interact with trackings in different ways.
 *
 */
public interface TrackingService {

    /**
     * Checks if the tracking service is working or not.
     * @return true if the tracking service would try to
     *         send or store tracking data at this moment.
     */
    boolean isWorking();

    /**
     * Triggers the sending of the tracking data.
     *
     */
    void startWorking();

    /**
     * Marks the service as not working, so no sending of tracking data is in progress.
     */
    void stopWorking();

    /**
     * Stops the sending of tracking data and stops listening for events.
     */
    void shutdown();


    /**
     * Hands the given tracking data to the service.
     * @param pTrackingRepresentation The data to send as tracking.
     */
    void sendTrackingData(TrackingRepresentation pTrackingRepresentation);

    /**
     * Check if there is tracking that have to be sent/stored.
     * @return true if there is tracking that haven't been done yet.
     */
    boolean hasUnsentTracking();

}
