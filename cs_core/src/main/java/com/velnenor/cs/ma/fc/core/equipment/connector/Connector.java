package com.velnenor.cs.ma.fc.core.equipment.connector;

/**
 * A way device units are connected to this computer, e.g. USB. Device units sit in its
 * {@link Socket}s.
 */
public class Connector {

    private final ConnectorType aType;

    /**
     * @param pType the kind of the connector
     */
    public Connector(ConnectorType pType) {
        aType = pType;
    }

    /**
     * @return the kind of the connector
     */
    public ConnectorType getType() {
        return aType;
    }
}
