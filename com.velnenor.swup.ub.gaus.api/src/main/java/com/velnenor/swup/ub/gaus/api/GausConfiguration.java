package com.velnenor.swup.ub.gaus.api;

/**
 * Immutable class holding the configuration of the running GaA instance.
 */
public record GausConfiguration(String GausRUMTrackingHost, boolean shouldSendGausRUM,
    boolean shouldSendGausTracking) {}
