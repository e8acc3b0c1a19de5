package com.velnenor.cs.ess.shared.software;

/**
 * The type of a software component of a service.
 */
public enum SoftwareComponentType {
    /** The flash partition image. */
    FSP,
    /** The application software. */
    APP_SW,
    /** The customization (CDF). */
    MS_CDF
}
