package com.velnenor.cs.ma.client.api.client;

/**
 * Functions that a client build may or may not support, listed in its client info settings.
 */
public enum OptionalFunction {
    /** Collecting and uploading diagnostics (RCA) data. */
    DIAGNOSTICS_COLLECTION
}
