package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * The device's SIM lock could not be signed through the backend and written back.
 */
public class SignSimlockException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed, may be null
     */
    public SignSimlockException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
