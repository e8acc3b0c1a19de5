package com.velnenor.swup.ub.gaus.api.exceptions;

/**
 * Base exception class for the GaA service.
 */
public class GausException extends Exception {

    /**
     * Fixed version id; change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exception with message.
     *
     * @param pMessage
     *            A message.
     */
    public GausException(final String pMessage) {
        super(pMessage);
    }

    /**
     * Exception with message and cause.
     *
     * @param pMessage
     *            A message.
     * @param pEx
     *            Cause.
     */
    public GausException(final String pMessage, final Throwable pEx) {
        // Keeps the cause for stack traces.
        super(pMessage, pEx);
    }
}
