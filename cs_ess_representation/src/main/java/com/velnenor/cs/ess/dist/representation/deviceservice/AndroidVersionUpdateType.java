package com.velnenor.cs.ess.dist.representation.deviceservice;

/**
 * The kind of Android update a software is.
 */
public enum AndroidVersionUpdateType {
    /** An ordinary update. */
    NORMAL,
    /** An intermediate step that must be installed before later software. */
    INTERMEDIATE
}
