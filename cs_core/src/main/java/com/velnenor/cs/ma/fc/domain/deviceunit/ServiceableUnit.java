package com.velnenor.cs.ma.fc.domain.deviceunit;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * The part of a device unit that services run on, reached through its channel.
 */
public interface ServiceableUnit {

    /**
     * @return the channel to the unit
     */
    GenericChannel getChannel();

    /**
     * Reads the battery level from the unit.
     *
     * @return the battery level as the unit reports it
     * @throws IOException if it could not be read
     */
    String getCurrentBatteryLevel() throws IOException;
}
