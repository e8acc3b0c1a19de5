package com.velnenor.cs.device.io.generic.protocol;

import java.io.IOException;

/**
 * The exchange with a device broke its protocol: an unexpected answer or a call at the wrong time.
 */
public class ProtocolException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what went wrong
     */
    public ProtocolException(String pMessage) {
        super(pMessage);
    }
}
