package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * The user's e-mail verification expires soon.
 */
public class EmailExpirationEvent extends AbstractEvent {

    private final long aSecondsRemaining;

    /**
     * @param pSecondsRemaining the seconds left until it expires
     */
    public EmailExpirationEvent(long pSecondsRemaining) {
        aSecondsRemaining = pSecondsRemaining;
    }

    /**
     * @return the seconds left until it expires
     */
    public long getSecondsRemaining() {
        return aSecondsRemaining;
    }
}
