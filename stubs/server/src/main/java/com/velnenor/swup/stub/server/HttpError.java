/*
 * Stand-in for the content-distribution backend (ESS): not the real server, made for this
 * project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

/**
 * An error answer of the stand-in server: a status with the headers that explain it, such as
 * {@code detailed-error}.
 */
final class HttpError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int aStatus;
    private final String[] aHeaders;

    /**
     * @param pStatus the HTTP status.
     * @param pHeaders header names and values, in pairs.
     */
    HttpError(int pStatus, String... pHeaders) {
        super(pStatus + " " + String.join(" ", pHeaders));
        aStatus = pStatus;
        aHeaders = pHeaders;
    }

    /**
     * A 400 answer with its reason in {@code detailed-error}.
     *
     * @param pReason the reason.
     * @return the error.
     */
    static HttpError badRequest(String pReason) {
        return new HttpError(400, "detailed-error", pReason);
    }

    /**
     * A 401 answer that asks for Basic credentials, with the reason in {@code detailed-error}
     * unless it is null.
     *
     * @param pReason the reason, or null for a first challenge.
     * @return the error.
     */
    static HttpError unauthorized(String pReason) {
        return pReason == null ? new HttpError(401, "WWW-Authenticate", "Basic realm=\"ess\"")
                : new HttpError(401, "WWW-Authenticate", "Basic realm=\"ess\"", "detailed-error", pReason);
    }

    /**
     * A 401 answer for a refused token or one-time password: the login itself was accepted, so it
     * does not ask for credentials again.
     *
     * @param pReason the reason.
     * @return the error.
     */
    static HttpError refused(String pReason) {
        return new HttpError(401, "detailed-error", pReason);
    }

    int getStatus() {
        return aStatus;
    }

    String[] getHeaders() {
        return aHeaders;
    }
}
