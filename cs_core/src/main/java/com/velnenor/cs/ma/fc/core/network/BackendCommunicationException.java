package com.velnenor.cs.ma.fc.core.network;

/**
 * The backend answered a request with an error that is not about the request itself (e.g. a
 * server error status). Unchecked, so it passes through callers that only handle the request's
 * own failures.
 */
public class BackendCommunicationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Integer aHttpStatusCode;

    /**
     * @param pMessage what failed
     * @param pHttpStatusCode the HTTP status the backend answered, or null if unknown
     * @param pCause why it failed
     */
    public BackendCommunicationException(String pMessage, Integer pHttpStatusCode, Throwable pCause) {
        super(pMessage, pCause);
        aHttpStatusCode = pHttpStatusCode;
    }

    /**
     * @return the HTTP status the backend answered, or null if unknown
     */
    public Integer getHttpStatusCode() {
        return aHttpStatusCode;
    }
}
