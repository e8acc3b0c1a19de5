package com.velnenor.swup.ecs.tracking.impl;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * The error codes used in this bundle.
 */
public enum TrackingErrorCodes implements ErrorCode {

    /** Tracking data could not be stored. */
    EC_BE_004,

    /** A tracking file or folder could not be deleted. */
    EC_BE_006,

    /** A readable copy of a tracking file could not be written to the archive. */
    EC_BE_008,

    /** A tracking file could not be moved to the archive. */
    EC_BE_010
}
