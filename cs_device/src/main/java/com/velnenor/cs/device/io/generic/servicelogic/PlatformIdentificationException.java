package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * A platform specific identification could not read the device.
 */
public class PlatformIdentificationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed, may be null
     */
    public PlatformIdentificationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
