package com.velnenor.swup.filesystem;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * The Enum FileSystemHelperErrorCodes.
 */
public enum FileSystemHelperErrorCodes implements ErrorCode {
    /** Error: when the method createDirectory fails. **/
    EC_D6_000,
}
