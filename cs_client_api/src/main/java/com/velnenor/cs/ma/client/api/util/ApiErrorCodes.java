package com.velnenor.cs.ma.client.api.util;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes of the client API.
 */
public enum ApiErrorCodes implements ErrorCode {
    /** The UI resources could not be loaded. */
    EC_C5_101,
    /** A UI resource has no product id. */
    EC_C5_102
}
