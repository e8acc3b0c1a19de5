package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;

/**
 * The client lost the server. Made by {@link ConnectionEventBuilder}.
 */
public class OfflineEvent extends AbstractConnectionEvents {

    /**
     * Why the client is offline.
     */
    public enum Cause {
        /** The server could not be reached. */
        Connection_Lost,
        /** The proxy failed. */
        Proxy_Issue,
        /** The server did not accept the login. */
        Authentication
    }

    private final Cause aCause;

    OfflineEvent(Cause pCause) {
        super("offline");
        aCause = pCause;
        putUserBehaviorAttribute(UBAttributeKey.EVENT_VALUE, pCause.name());
    }

    /**
     * @return why the client is offline
     */
    public Cause getCause() {
        return aCause;
    }
}
