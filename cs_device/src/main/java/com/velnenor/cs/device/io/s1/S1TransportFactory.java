package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.ma.fc.device.channel.USBLocation;

import java.io.IOException;

/**
 * Opens the bulk channel to a phone in S1 mode at a USB location. Registered as an OSGi service by
 * the bundle that reaches the USB devices; without one, S1 phones cannot be talked to.
 */
public interface S1TransportFactory {

    /**
     * @param pLocation where the phone is connected
     * @return the open channel to it
     * @throws IOException if it cannot be opened
     */
    S1Transport open(USBLocation pLocation) throws IOException;
}
