package com.velnenor.swup.ub.ga.api.exceptions;

/**
 * Exception thrown by GA when caller tries to
 * send data though there is no data in the queue
 */
public class InvalidDataException extends GAException
{
    /**
     * Fixed version id, matching the GAException convention.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new InvalidDataException with the specified detail message.
     *
     * @param pMessage The error message
     */
    public InvalidDataException(final String pMessage) {
        // Extends GAException, so callers handling GAException from sendAnalytics also catch this.
        super(pMessage);
    }
}
