package com.velnenor.swup.network.proxy.win32.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/** All the error codes used in the Windows proxy resolvers. */
public enum WinNetworkErrorCodes implements ErrorCode {

    /** The IE proxy setting has a port that is not a number. */
    EC_C2_F10,
    /** The IE proxy setting has a host or port that is not valid. */
    EC_C2_F11,
    /** The Juniper Networks folder could not be traversed. */
    EC_C2_F16;

}
