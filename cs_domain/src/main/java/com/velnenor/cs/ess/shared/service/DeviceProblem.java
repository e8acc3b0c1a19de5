package com.velnenor.cs.ess.shared.service;

/**
 * A problem the server found with a device when matching it to services.
 */
public enum DeviceProblem {
    /** The device's software has been modified. */
    SOFTWARE_MODIFIED,
    /** The device's TAC is blocked. */
    BLOCKED_TAC
}
