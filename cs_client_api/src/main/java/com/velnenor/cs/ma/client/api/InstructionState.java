package com.velnenor.cs.ma.client.api;

/**
 * The steps of a repair that instruction texts are shown for.
 */
public enum InstructionState {
    /** How to connect the device. */
    CONNECT,
    /** The device is connected. */
    CONNECTED,
    /** After the update. */
    POSTUPDATE,
    /** The summary. */
    SUMMARY
}
