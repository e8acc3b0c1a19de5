package com.velnenor.cs.ma.client.api.updateapplicationhandler;

/**
 * The answer of a check for a new application version.
 */
public enum UpdateStatus {
    /** A newer version is available. */
    UPDATE_AVAILABLE,
    /** The application is up to date. */
    NO_UPDATE_AVAILABLE
}
