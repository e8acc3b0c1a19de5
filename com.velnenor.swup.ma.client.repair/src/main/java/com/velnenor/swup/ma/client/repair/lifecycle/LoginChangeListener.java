package com.velnenor.swup.ma.client.repair.lifecycle;

/**
 * The listener interface for receiving login status changes.
 * The class that is interested in processing a login status change
 * implements this interface, and the object created with that class
 * is registered using the addLoginListener method.
 */
public interface LoginChangeListener {
    /**
     * Login status change.
     *
     * @param loginStatus
     * @param pPasswordExpirationDate
     */
    void loginStatusChange(LoginStatus loginStatus, long pPasswordExpirationDate);
}
