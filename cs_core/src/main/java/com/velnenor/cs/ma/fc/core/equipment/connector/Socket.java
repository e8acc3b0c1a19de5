package com.velnenor.cs.ma.fc.core.equipment.connector;

/**
 * The place of a {@link Connector} where one device unit is connected, e.g. a USB port.
 */
public class Socket {

    private final String aLocationId;

    /**
     * @param pLocationId the operating system's id of the place, e.g. "1:3" for port 3 of USB
     *            controller 1
     */
    public Socket(String pLocationId) {
        aLocationId = pLocationId;
    }

    /**
     * @return the operating system's id of the place; the same while the device unit stays in it
     */
    public String getLocationId() {
        return aLocationId;
    }
}
