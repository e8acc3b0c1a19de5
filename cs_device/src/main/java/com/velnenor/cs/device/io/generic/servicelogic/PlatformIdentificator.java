package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * Reads the identifiers and flags that only one hardware platform has. A platform bundle
 * registers one through {@link ServiceLogicUtility#addPlatformSpecificIdentificator}; the
 * identification of a device of that platform adds what it reads.
 */
public interface PlatformIdentificator {

    /**
     * @param pChannel the channel to the device, with the protocol's sub-channel attached
     * @return the identifiers and flags read
     * @throws PlatformIdentificationException if the device could not be read
     */
    IdentifiersAndFlags getIdentifiersAndFlags(GenericChannel pChannel) throws PlatformIdentificationException;
}
