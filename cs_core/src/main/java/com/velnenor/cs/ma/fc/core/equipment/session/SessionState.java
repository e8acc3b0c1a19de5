package com.velnenor.cs.ma.fc.core.equipment.session;

/**
 * Where a {@link DeviceUnitSession} is in its life.
 */
public enum SessionState {
    /** The device unit is connected but not identified. */
    CONNECTED,
    /** The device unit is identified; services can be matched and run. */
    IDENTIFIED,
    /** A service has run on the device unit to its end. */
    SERVICE_COMPLETED,
    /** Identification or a service failed. */
    FAILED,
    /** The device unit was disconnected; the session has ended. */
    DISCONNECTED
}
