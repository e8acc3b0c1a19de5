package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * The device's SIM lock data could not be tampered (made invalid) before new SIM lock data was written.
 */
public class TamperSimlockException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed, may be null
     */
    public TamperSimlockException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
