package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

import java.util.List;

/**
 * Asks the user to change the password.
 */
public class ChangePasswordEvent extends AbstractEvent {

    private final List<String> aReasons;

    /**
     * @param pReasons the server's reasons, e.g. "EXPIRED_PASSWORD"; empty for a plain reminder
     */
    public ChangePasswordEvent(List<String> pReasons) {
        aReasons = pReasons;
    }

    /**
     * @return the server's reasons
     */
    public List<String> getReasons() {
        return aReasons;
    }
}
