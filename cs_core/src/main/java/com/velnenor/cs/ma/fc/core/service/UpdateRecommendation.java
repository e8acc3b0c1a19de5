package com.velnenor.cs.ma.fc.core.service;

/**
 * Whether the backend recommends updating a device's software.
 */
public enum UpdateRecommendation {
    /** Newer software is available. */
    UPDATE_AVAILABLE,
    /** The device runs the latest software. */
    PRODUCT_UP_TO_DATE,
    /** It is not known. */
    UNKNOWN
}
