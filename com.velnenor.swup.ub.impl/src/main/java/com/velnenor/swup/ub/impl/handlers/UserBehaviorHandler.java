package com.velnenor.swup.ub.impl.handlers;

/**
 * A handler that collects user behavior events and sends them to one analytics service while it
 * runs.
 */
public interface UserBehaviorHandler {

    /**
     * Starts listening for events.
     */
    void start();

    /**
     * Stops listening for events.
     */
    void stop();
}
