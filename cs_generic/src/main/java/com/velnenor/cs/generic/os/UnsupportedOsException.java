package com.velnenor.cs.generic.os;

/**
 * Thrown when the program runs on an operating system it does not support.
 */
public class UnsupportedOsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage
     *            names the operating system.
     */
    public UnsupportedOsException(String pMessage) {
        super(pMessage);
    }
}
