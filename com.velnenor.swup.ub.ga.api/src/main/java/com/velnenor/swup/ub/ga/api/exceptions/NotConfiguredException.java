package com.velnenor.swup.ub.ga.api.exceptions;

/**
 * Exception thrown when attempting to do operations
 * with GA service that requires it to be configured first
 */
public class NotConfiguredException extends GAException
{
    /**
     * Fixed version id, matching the GAException convention.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new NotConfiguredException with the specified detail message.
     *
     * @param pMessage The error message
     */
    public NotConfiguredException(final String pMessage) {
        // Extends GAException, so a single GAException handler also covers calls made before
        // configure.
        super(pMessage);
    }
}
