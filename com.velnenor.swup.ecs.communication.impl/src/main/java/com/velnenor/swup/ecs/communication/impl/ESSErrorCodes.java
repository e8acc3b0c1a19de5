package com.velnenor.swup.ecs.communication.impl;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * The enum containing the error codes used in this module.
 */
public enum ESSErrorCodes implements ErrorCode
{
    /**
     * Error code for file not found.
     */
    EC_BE_000,

    /**
     * Error code for check interrupted.
     */
    EC_BE_001,

    /**
     * Error code for upload failed.
     */
    EC_BE_002,

    /**
     * Error code for upload interrupted.
     */
    EC_BE_003,

    /**
     * Error code for critical upload error.
     */
    EC_BE_004,

    /**
     * Error code for Unable to download file.
     */
    EC_BE_005,

    /**
     * Error code for Unable to save food package.
     */
    EC_BE_006,

    /**
     * Error code for Unable to connect or write.
     */
    EC_BE_007,

    /**
     * Error Code for Status code 414, request URI too long.
     * This can't happen if sent in the body.
     */
    EC_BE_008,

    /**
     * Error code for Status code 417, expectation failed.
     * This can't happen if sent in the body.
     */
    EC_BE_009,

    /**
     * Error code for Unable to retrieve update products with url.
     */
    EC_BE_010,

    /**
     * Error code for Unable to retrieve update products, an IO exception occurred.
     */
    EC_BE_011,

    /**
     * Error code for Unable to get license agreement from server, an IO exception occurred.
     */
    EC_BE_012,

    /**
     * Error code for Unable to retrieve server information from server.
     */
    EC_BE_013,

    /**
     * Error code for Unable to connect to server REST API, due to response error code 404.
     */
    EC_BE_014,

    /**
     * Error code for Unable to encode or decode credentials.
     */
    EC_BE_015,

    /**
     * Error code for unable to connect to server, due to response
     * error code 407, proxy authentication required.
     */
    EC_BE_016,

    /**
     * Error code for a MS sakeauthenticate failure.
     */
    EC_BE_017,

    /**
     * Error code for Unable to connect to server, due to response
     * error code 401, unauthorized.
     */
    EC_BE_018,

    /**
     * Error code for when the web service path is null/empty.
     */
    EC_BE_019,

    /**
     * Error code for Unable to authenticate user, due to response error code 403.
     */
    EC_BE_020,

    /**
     * Error code for the request that was not able to complete due to wrong parameters.
     */
    EC_BE_021,

    /**
     * Error code sent when Android server rejects request due to internal server error.
     */
    EC_BE_022,

    /**
     * Error code sent when Android server responds with valid status code but
     * with status not OK and a valid error object.
     */
    EC_BE_023,

    /**
     * Error code sent when Android server responds with valid status code and
     * status OK but no data in the response.
     */
    EC_BE_024,

    /**
     * Error code used when specified NAC script can't be found.
     */
    EC_BE_035,

    /**
     * Error code used when specified SAKE public key change is already running.
     */
    EC_BE_036,

    /**
     * Error code used when during SAKE public key change, AIDC was already running.
     */
    EC_BE_037,

    /**
     * Error code used when during SAKE public key change, failed to create files.
     */
    EC_BE_038,
}
