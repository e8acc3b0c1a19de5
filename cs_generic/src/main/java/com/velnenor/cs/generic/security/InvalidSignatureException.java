package com.velnenor.cs.generic.security;

/**
 * Thrown when signed content fails its signature check.
 */
public class InvalidSignatureException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage
     *            what failed the check.
     */
    public InvalidSignatureException(String pMessage) {
        super(pMessage);
    }
}
