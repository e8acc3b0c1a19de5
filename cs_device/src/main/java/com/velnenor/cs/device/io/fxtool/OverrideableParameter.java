package com.velnenor.cs.device.io.fxtool;

/**
 * Parameters of a transfer to the device that a service logic may set instead of the defaults;
 * they are passed to the device in each write.
 */
public enum OverrideableParameter {
    /** The format of the written files, e.g. "SIN_LEGACY". */
    FORMAT
}
