package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;

import java.io.IOException;

/**
 * Changes the password of the user the backend session belongs to.
 */
public class CoreUserRegistrator {

    private final CommunicationManager aCommunicationManager;
    private final LoginContext aLoginContext;

    /**
     * @param pCommunicationManager the manager that holds the backend session
     * @param pLoginContext the session's login, which keeps the new password for later logins;
     *        null while the login has not completed (e.g. an expired password)
     */
    public CoreUserRegistrator(CommunicationManager pCommunicationManager, LoginContext pLoginContext) {
        aCommunicationManager = pCommunicationManager;
        aLoginContext = pLoginContext;
    }

    /**
     * @param pNewPassword the new password
     * @throws CredentialUpdateException if the backend refused the password (BadRequestException
     *         or other backend cause) or could not be reached (IOException cause)
     * @throws PasswordNotChangeableException if the session is an alias login or no one is logged
     *         in
     * @throws BackendCommunicationException if the backend answered with an error status
     */
    public void changePassword(Password pNewPassword)
        throws CredentialUpdateException, PasswordNotChangeableException {
        if (aLoginContext instanceof ServerAliasLoginContext) {
            throw new PasswordNotChangeableException("Alias users have no password");
        }
        try {
            aCommunicationManager.changePassword(pNewPassword.getValue());
        } catch (IllegalStateException pEx) {
            throw new PasswordNotChangeableException("No user is logged in");
        } catch (CommunicationException pEx) {
            throw new BackendCommunicationException(pEx.getMessage(), pEx.getStatusCode(), pEx);
        } catch (ESSException | IOException pEx) {
            throw new CredentialUpdateException("The password was not changed", pEx);
        }
        if (aLoginContext != null) {
            aLoginContext.setPassword(pNewPassword.getValue());
        }
        SessionProperties vSession = SessionProperties.getInstance();
        vSession.setUser(vSession.getUserName(), pNewPassword.getValue());
    }
}
