package com.velnenor.cs.device.io.generic.protocol;

import java.io.IOException;

/**
 * The device answered a request with an error.
 */
public class RemoteErrorException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what went wrong
     */
    public RemoteErrorException(String pMessage) {
        super(pMessage);
    }
}
