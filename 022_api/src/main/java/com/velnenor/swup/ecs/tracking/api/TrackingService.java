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
