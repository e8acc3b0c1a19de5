package com.velnenor.cs.ess.dist.representation.secs;

/**
 * What a SAKE authentication of a device is for.
 */
public enum SecsAction {
    /** Writing SIM lock data. */
    SIMLOCK_SIGNATURE,
    /** Unlocking the device remotely. */
    SIGNED_REMOTE_UNLOCK
}
