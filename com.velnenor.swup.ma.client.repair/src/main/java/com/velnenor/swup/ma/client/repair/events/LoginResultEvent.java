/*
 * Result of a login attempt, carrying failure and password-change flags, the credentials used and
 * a message; loginSuccess combines the two flags.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class LoginResultEvent extends AbstractEvent {
    private boolean aFailed;
    private boolean aRequirePasswordChange;
    private String aUserName;
    private String aPassword;
    private String aMessage;

    public LoginResultEvent(boolean pFailed, boolean pRequirePasswordChange, String pUserName, String pPassword, String pMessage) {
        aFailed = pFailed;
        aRequirePasswordChange = pRequirePasswordChange;
        aUserName = pUserName;
        aPassword = pPassword;
        aMessage = pMessage;
    }

    public boolean getLoginFailed() {
        return aFailed;
    }

    public boolean requirePasswordChange() {
        return aRequirePasswordChange;
    }

    /**
     * True only when neither flag is set: failed false with a required password change still gives
     * false, and so does failed true.
     */
    public boolean loginSuccess() {
        return !aRequirePasswordChange && !aFailed;
    }

    public String getUserName() {
        return aUserName;
    }

    public String getPassword() {
        return aPassword;
    }

    public String getMessage() {
        return aMessage;
    }

}
