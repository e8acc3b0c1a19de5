package com.velnenor.cs.ma.fc.core.equipment.session;

import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;

/**
 * A device unit was added to or removed from a socket of a connector.
 */
public class DeviceUnitChangeEvent {

    /**
     * What happened to the device unit.
     */
    public enum ChangeType {
        /** The device unit was connected; its session has just begun. */
        DEVICE_UNIT_ADDED,
        /** The device unit was disconnected; its session has ended. */
        DEVICE_UNIT_REMOVED
    }

    private final ChangeType aChangeType;
    private final DeviceUnitSession aDeviceUnitSession;
    private final Connector aConnector;
    private final Socket aSocket;

    /**
     * @param pChangeType what happened
     * @param pDeviceUnitSession the session of the device unit
     * @param pConnector the connector the device unit is on
     * @param pSocket the socket of the connector the device unit is in
     */
    public DeviceUnitChangeEvent(ChangeType pChangeType, DeviceUnitSession pDeviceUnitSession,
        Connector pConnector, Socket pSocket) {
        aChangeType = pChangeType;
        aDeviceUnitSession = pDeviceUnitSession;
        aConnector = pConnector;
        aSocket = pSocket;
    }

    /**
     * @return what happened
     */
    public ChangeType getChangeType() {
        return aChangeType;
    }

    /**
     * @return the session of the device unit
     */
    public DeviceUnitSession getDeviceUnitSession() {
        return aDeviceUnitSession;
    }

    /**
     * @return the connector the device unit is on
     */
    public Connector getConnector() {
        return aConnector;
    }

    /**
     * @return the socket the device unit is in
     */
    public Socket getSocket() {
        return aSocket;
    }
}
