package com.velnenor.cs.ma.client.core;

/**
 * The base of the core's checked exceptions: a step of start-up, login, synchronisation or a
 * service failed.
 */
public class EmmaException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     */
    public EmmaException(String pMessage) {
        super(pMessage);
    }

    /**
     * @param pMessage what failed
     * @param pCause why it failed, may be null
     */
    public EmmaException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
