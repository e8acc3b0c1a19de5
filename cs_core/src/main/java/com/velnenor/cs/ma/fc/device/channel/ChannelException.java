package com.velnenor.cs.ma.fc.device.channel;

import java.io.IOException;

/**
 * Sending to or reading from a device over its channel failed.
 */
public class ChannelException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     */
    public ChannelException(String pMessage) {
        super(pMessage);
    }
}
