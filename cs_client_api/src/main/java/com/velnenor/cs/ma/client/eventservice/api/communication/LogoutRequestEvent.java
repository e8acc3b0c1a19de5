package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Asks the client to log the user out.
 */
public class LogoutRequestEvent extends AbstractEvent {

    /**
     * Why the user is logged out.
     */
    public enum LogoutCause {
        /** The server could not be reached. */
        NO_CONNECTION,
        /** The user's products could not be synchronized. */
        PRODUCT_SYNC_FAILED,
        /** The account is locked out. */
        LOCKED_OUT,
        /** The account is disabled. */
        DISABLED,
        /** The account is deleted. */
        DELETED,
        /** The e-mail address is not verified. */
        EMAIL_NOT_VERIFIED,
        /** The account waits for approval. */
        PENDING_APPROVAL
    }

    private final LogoutCause aLogoutCause;

    /**
     * @param pForced true when the server forces the logout; no receiver tells the cases apart
     * @param pLogoutCause why the user is logged out
     */
    public LogoutRequestEvent(boolean pForced, LogoutCause pLogoutCause) {
        aLogoutCause = pLogoutCause;
    }

    /**
     * @return why the user is logged out
     */
    public LogoutCause getLogoutCause() {
        return aLogoutCause;
    }
}
