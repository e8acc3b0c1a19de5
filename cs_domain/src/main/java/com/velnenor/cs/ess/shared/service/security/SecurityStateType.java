package com.velnenor.cs.ess.shared.service.security;

/**
 * Whether a security state is that of a commercial device.
 */
public enum SecurityStateType {
    /** A device as sold. */
    COMMERCIAL,
    /** A device that is not commercial, such as a development or test unit. */
    NON_COMMERCIAL
}
