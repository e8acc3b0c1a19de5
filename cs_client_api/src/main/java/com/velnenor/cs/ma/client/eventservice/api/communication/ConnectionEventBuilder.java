package com.velnenor.cs.ma.client.eventservice.api.communication;

/**
 * Makes the online and offline events.
 */
public final class ConnectionEventBuilder {

    private ConnectionEventBuilder() {
    }

    /**
     * @return a new online event
     */
    public static OnlineEvent createOnlineEvent() {
        return new OnlineEvent();
    }

    /**
     * @param pCause why the client is offline
     * @return a new offline event
     */
    public static OfflineEvent createOfflineEvent(OfflineEvent.Cause pCause) {
        return new OfflineEvent(pCause);
    }
}
