package com.velnenor.swup.network.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/** All the error codes used in the network project. */
public enum NetworkErrorCodes implements ErrorCode {

    /**
     * Codes are identified only by their names; they carry no messages or numbers.
     */
    EC_C2_000,
    EC_C2_001,
    EC_C2_002,
    EC_C2_003,
    EC_C2_004,
    EC_C2_005,
    EC_C2_006,
    EC_C2_007,
    EC_C2_008,
    EC_C2_009,
    EC_C2_010,
    EC_C2_011,
    EC_C2_012,
    EC_C2_013,
    EC_C2_014,
    EC_C2_015;

}
