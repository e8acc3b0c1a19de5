package com.velnenor.swup.communication.manager.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * The error codes used in this module.
 */
public enum CommunicationManagerErrorCodes implements ErrorCode
{
    /**
     * No ESS facade provider was registered when the bundle started.
     */
    EC_BC_007,

    /**
     * A request was made before login.
     */
    EC_BC_008,

    /**
     * Login failed when the facade was restarted.
     */
    EC_BC_009,

    /**
     * The facade could not be started again.
     */
    EC_BC_010,

    /**
     * The connection check of the active facade failed.
     */
    EC_BC_011
}
