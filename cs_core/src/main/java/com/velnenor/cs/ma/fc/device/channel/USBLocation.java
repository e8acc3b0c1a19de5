package com.velnenor.cs.ma.fc.device.channel;

/**
 * Where and how fast a device is connected over USB.
 */
public class USBLocation {

    private final String aLocationId;
    private final String aUSBDeviceSpeed;

    /**
     * @param pLocationId the operating system's id of the USB port, e.g. "1:3"
     * @param pUSBDeviceSpeed the speed the device runs at, e.g. "High"
     */
    public USBLocation(String pLocationId, String pUSBDeviceSpeed) {
        aLocationId = pLocationId;
        aUSBDeviceSpeed = pUSBDeviceSpeed;
    }

    /**
     * @return the speed the device runs at, e.g. "High"
     */
    public String getUSBDeviceSpeed() {
        return aUSBDeviceSpeed;
    }

    @Override
    public String toString() {
        return "USB " + aLocationId + " (" + aUSBDeviceSpeed + ")";
    }
}
