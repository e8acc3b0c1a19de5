package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * A service failed on the device.
 */
public class ServiceFailedException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed, may be null
     */
    public ServiceFailedException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
