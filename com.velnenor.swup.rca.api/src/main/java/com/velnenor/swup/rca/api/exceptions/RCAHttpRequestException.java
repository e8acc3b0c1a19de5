package com.velnenor.swup.rca.api.exceptions;

/**
 * Indicates an HTTP request failure together with its response status code.
 */
public class RCAHttpRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The status code travels with the exception, so callers can act on it without parsing the
     * message. No cause can be attached.
     */
    private final int aHttpStatusCode;

    /**
     * @param pMessage
     *        The message
     * @param pHttpStatusCode
     *        The http code
     */
    public RCAHttpRequestException(final String pMessage, final int pHttpStatusCode) {
        super(pMessage);
        aHttpStatusCode = pHttpStatusCode;
    }

    /**
     * Gets the HTTP status code for the exception.
     *
     * @return HTTP status code
     */
    public int getHttpStatusCode() {
        return aHttpStatusCode;
    }

}
