/*
 * Login request event holding a user name and password, plus an optional new password and a flag
 * that marks a password change.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class LoginEvent extends AbstractEvent {

    private String aUserName;
    private String aPassword;
    private boolean aPasswordUpdate;
    private String aNewPassword;

    /**
     * Delegates to the two-argument form, so the new password is null and the update flag is
     * false.
     */
    public LoginEvent(){
        this("", "");
    }

    public LoginEvent(String pUserName, String pPassword) {
        this(pUserName, pPassword, null, false);
    }

    public LoginEvent(String pUserName, String pPassword, String pNewPassword, boolean pPasswordUpdate) {
        aUserName = pUserName;
        aPassword = pPassword;
        aNewPassword = pNewPassword;
        aPasswordUpdate = pPasswordUpdate;
    }

    public String getUserName() {
        return aUserName;
    }

    public String getPassword() {
        return aPassword;
    }

    public String getNewPassword() {
        return aNewPassword;
    }

    public boolean isPasswordUpdate() {
        return aPasswordUpdate;
    }
}
