package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * The user's password expires soon.
 */
public class PasswordExpirationEvent extends AbstractEvent {

    private final long aSecondsRemaining;

    /**
     * @param pSecondsRemaining the seconds left until it expires
     */
    public PasswordExpirationEvent(long pSecondsRemaining) {
        aSecondsRemaining = pSecondsRemaining;
    }

    /**
     * @return the seconds left until it expires
     */
    public long getSecondsRemaining() {
        return aSecondsRemaining;
    }
}
