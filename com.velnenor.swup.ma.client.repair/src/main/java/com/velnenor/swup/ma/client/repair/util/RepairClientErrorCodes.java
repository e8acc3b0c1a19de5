/*
 * Enum constants with no fields or bodies, passed to the logging library through its ErrorCode
 * interface, so each one carries only its name and ordinal. Ordinals follow declaration order and
 * ignore the gaps in the numeric suffixes. Adding a constant between two others therefore shifts
 * the ordinal of every later one.
 */
package com.velnenor.swup.ma.client.repair.util;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes used by the RepairClient modules.
 *
 */
public enum RepairClientErrorCodes implements ErrorCode {
    
    EC_A5_000,
    
    EC_A5_001,
    
    EC_A5_002,
    
    EC_A5_003,
    
    EC_A5_012,
    
    EC_A5_016,
    
    EC_A5_017,
    
    EC_A5_028,
    
    EC_A5_030,
    
    EC_A5_031,
    
    EC_A5_033,
    
    EC_A5_034,
    
    EC_A5_035,
    
    EC_A5_036,
    
    EC_A5_037,
    
    EC_A5_038,
    
    EC_A5_039,
    
    EC_A5_040,
    
    EC_A5_041,
    
    EC_A5_042,
    
    EC_A5_043,
    
    EC_A5_044,
    
    EC_A5_045,
    
    EC_A5_046,
    
    EC_A5_047,
    
    EC_A5_048,
    
    EC_A5_049,
    
    EC_A5_050,
    
    EC_A5_051,
    
    EC_A5_052,
    
    EC_A5_053,
    
    EC_A5_054,
    
    EC_A5_055,
    
    EC_A5_056,
    
    EC_A5_057,
    
    EC_A5_058,
    
    EC_A5_059,
    
    EC_A5_060,
    
    EC_A5_061,
    
    EC_A5_062,
    
    EC_A5_063,
    
    EC_A5_064,
    
    EC_A5_065;

}
