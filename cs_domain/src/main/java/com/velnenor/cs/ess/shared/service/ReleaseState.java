package com.velnenor.cs.ess.shared.service;

/**
 * How far a service or file has been released.
 */
public enum ReleaseState {
    /** Released for testing only. */
    TEST,
    /** Released for use. */
    RELEASED
}
