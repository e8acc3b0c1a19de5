package com.velnenor.swup.servicelog.api;

/**
 * Exception to indicate that a service log file could not be
 * read for some reason.
 */
public class ServiceLogReadException extends Exception {

    /**
     * Exceptions are serializable; a fixed version ID keeps serialized instances compatible across
     * builds while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception with the provided message.
     *
     * @param message The error message.
     */
    public ServiceLogReadException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the provided message and underlying cause.
     *
     * @param message The error message.
     * @param cause The underlying exception that cause this exception.
     */
    public ServiceLogReadException(String message, Throwable cause) {
        // The cause stays reachable through getCause().
        super(message, cause);
    }
}
