/*
 * Enumerates the RCA bundle's error codes as constants of the logging library's ErrorCode
 * interface, nineteen in all, from EC_BD_000 to EC_BD_020.
 */
package com.velnenor.swup.rca.impl;

import com.sonyericsson.cs.logging.ErrorCode;

public enum RCAErrorCodes implements ErrorCode {
    EC_BD_000,
    EC_BD_001,
    EC_BD_002,
    EC_BD_003,
    EC_BD_004,
    EC_BD_005,
    EC_BD_006,
    EC_BD_007,
    EC_BD_009,
    EC_BD_010,
    EC_BD_012,
    EC_BD_013,
    EC_BD_014,
    EC_BD_015,
    EC_BD_016,
    EC_BD_017,
    EC_BD_018,
    EC_BD_019,
    EC_BD_020
}
