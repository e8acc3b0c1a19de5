package com.velnenor.cs.ess.shared.service;

/**
 * The kind of service logic that runs a service on a device.
 */
public enum LogicType {
    /** Run through the FxTool library (newer phones). */
    FXTOOL,
    /** Run through the S1 protocol (older phones). */
    S1
}
