package com.velnenor.swup.servicelog.api;

/**
 * Exception to indicate that a required signature is missing.
 */
public class SignatureMissingException extends Exception {

    /**
     * A fixed serial version ID lets saved instances still deserialize after recompiling, if no
     * fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception with the provided message.
     *
     * @param message The error message.
     */
    public SignatureMissingException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the provided message and underlying cause.
     *
     * @param message The error message.
     * @param cause The underlying exception that cause this exception.
     */
    public SignatureMissingException(String message, Throwable cause) {
        // Chaining keeps the original failure in the stack trace.
        super(message, cause);
    }
}
