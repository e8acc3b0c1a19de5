package com.velnenor.cs.osdeviceservice.api;

import java.util.Objects;

/**
 * A USB device as the operating system sees it: its VID/PID on a port. Two nodes are equal when
 * all three are.
 */
public final class DeviceNode {

    private final VidPid aVidPid;
    private final String aLocationId;
    private final String aUSBDeviceSpeed;

    /**
     * @param pVidPid the device's VID/PID
     * @param pLocationId the operating system's id of the port, e.g. "1:3" for port 3 of
     *            controller 1
     * @param pUSBDeviceSpeed the speed the device runs at, e.g. "High"
     */
    public DeviceNode(VidPid pVidPid, String pLocationId, String pUSBDeviceSpeed) {
        aVidPid = pVidPid;
        aLocationId = pLocationId;
        aUSBDeviceSpeed = pUSBDeviceSpeed;
    }

    /**
     * @return the device's VID/PID
     */
    public VidPid getVidPid() {
        return aVidPid;
    }

    /**
     * @return the operating system's id of the port
     */
    public String getLocationId() {
        return aLocationId;
    }

    /**
     * @return the speed the device runs at
     */
    public String getUSBDeviceSpeed() {
        return aUSBDeviceSpeed;
    }

    @Override
    public boolean equals(Object pOther) {
        return pOther instanceof DeviceNode vOther && vOther.aVidPid.equals(aVidPid)
            && vOther.aLocationId.equals(aLocationId)
            && Objects.equals(vOther.aUSBDeviceSpeed, aUSBDeviceSpeed);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aVidPid, aLocationId, aUSBDeviceSpeed);
    }

    @Override
    public String toString() {
        return aVidPid + " @USB " + aLocationId;
    }
}
