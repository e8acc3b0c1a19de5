package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Posted when the logged in user's password has been changed.
 */
public class NewPasswordEvent extends AbstractEvent {

    private final String aPassword;

    /**
     * @param pPassword the new password
     */
    public NewPasswordEvent(String pPassword) {
        aPassword = pPassword;
    }

    /**
     * @return the new password
     */
    public String getPassword() {
        return aPassword;
    }
}
