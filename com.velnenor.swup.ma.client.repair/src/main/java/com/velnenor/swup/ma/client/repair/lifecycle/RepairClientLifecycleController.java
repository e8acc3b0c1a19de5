package com.velnenor.swup.ma.client.repair.lifecycle;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.fc.core.login.CredentialUpdateException;
import com.velnenor.cs.ma.fc.core.login.PasswordNotChangeableException;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.swup.ma.client.repair.phone.IPhoneManager;

import java.io.IOException;

/**
 * The Interface RepairClientLifecycleController is mainly for the construction and destruction of the client. /login (and operations affecting the logged in user) /phone (and other device managers)
 */
public interface RepairClientLifecycleController {

    /**
     * Call when shutting down.
     *
     * @param pTimeoutSeconds timeout in seconds
     */
    public void stopLifecycle(long pTimeoutSeconds);

    // LOG*****************************************************

    /**
     * Change password.
     *
     * @param pNewPassword The new password
     * @throws CredentialUpdateException           is thrown when the server rejects the new password
     * @throws BackendCommunicationException       is thrown when a problem occurs with the communication to the backend
     * @throws PasswordNotChangeableException
     */
    void changePassword(String pNewPassword) throws CredentialUpdateException, BackendCommunicationException, PasswordNotChangeableException;

    /**
     * Logs in the user.
     *
     * @param pUser  , the username.
     * @param pGivenPassword , the password of the user.
     */
    void login(String pUser, String pGivenPassword);

    /**
     * Log out.
     */
    void logOut();

    /**
     * Registers a listener that is passed a LoginStatus together with a long password expiration
     * value.
     */
    void addLoginListener(LoginChangeListener pLoginListener);

    /**
     * Counterpart of addLoginListener; the result is a boolean.
     */
    boolean removeLoginListener(LoginChangeListener pLoginListener);

    boolean isLoggedIn();

    /**
     * Check if user is using Pro Login mode
     *
     * @return whether pro user is logged in
     */
    boolean isProUserLoggedIn();

    /**
     * @return the seconds until the logged in user's password expires, or -1 if it does not expire soon
     */
    long getPasswordExpiresInSeconds();

    /**
     * Called to determine if the application should display an applicationUpdateRequired UI (and terminate itself).
     *
     * @return true, if application update is required
     */
    boolean isApplicationUpdateRequired();

    boolean isUseTechnicalNamesArgumentPresent();

    boolean isServiceFilteringDisabled();

    // PHONE MANAGER AND DEVICE*****************************************************

    /**
     * Gets the phone manager is responsible for the main workflow.
     *
     * @return the phone manager
     */
    IPhoneManager getPhoneManager();

    /**
     * Sets the access path to the server. If the connection is down, or the access path does not work it will return false
     *
     * @param pSecurityStateType - the security access path to use
     * @return boolean whether the access path was set to the server
     */
    boolean setAccessPath(SecurityStateType pSecurityStateType);

    /**
     * Checking the drivers can fail with an IOException instead of returning false.
     */
    boolean isSwupDriversUpToDate() throws IOException;
}
