package com.velnenor.cs.ma.fc.core.equipment.connector;

/**
 * The kind of a {@link Connector}.
 */
public enum ConnectorType {
    /** A USB connection. */
    USB
}
