package com.velnenor.swup.ub.ga.api.exceptions;

/**
 * General exception thrown by GA services.
 */
public class GAException extends Exception
{
    /**
     * Fixed version id. Change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new GAException exception with the specified detail message.
     *
     * @param pMessage The error message
     */
    public GAException(final String pMessage) {
        super(pMessage);
    }

    /**
     * Initializes the GAException with a message and the exception that caused the exception.
     *
     * @param pMessage The message
     * @param pEx The root reason
     */
    public GAException(final String pMessage, final Throwable pEx) {
        // Keeps pEx as the cause, so the underlying stack trace stays reachable from this
        // exception.
        super(pMessage, pEx);
    }
}
