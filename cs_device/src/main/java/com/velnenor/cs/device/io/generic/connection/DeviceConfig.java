package com.velnenor.cs.device.io.generic.connection;

import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;

/**
 * How a device found on a device node would be connected: the connector and the socket its
 * device unit is in.
 */
public class DeviceConfig {

    private final Connector aConnector;
    private final Socket aSocket;

    /**
     * @param pConnector the connector the device is on
     * @param pSocket the socket of the connector the device is in
     */
    public DeviceConfig(Connector pConnector, Socket pSocket) {
        aConnector = pConnector;
        aSocket = pSocket;
    }

    /**
     * @return the connector the device is on
     */
    public Connector getConnector() {
        return aConnector;
    }

    /**
     * @return the socket the device is in
     */
    public Socket getSocket() {
        return aSocket;
    }
}
