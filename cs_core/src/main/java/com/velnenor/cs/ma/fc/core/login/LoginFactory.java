package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.swup.communication.manager.CommunicationManager;

/**
 * Makes the login contexts of a session.
 */
public class LoginFactory {

    private final CommunicationManager aCommunicationManager;

    /**
     * @param pCommunicationManager the manager that holds the backend session
     */
    public LoginFactory(CommunicationManager pCommunicationManager) {
        aCommunicationManager = pCommunicationManager;
    }

    /**
     * @return a new context for the login as a user alias
     */
    public ServerAliasLoginContext getServerAliasLogin() {
        return new ServerAliasLoginContext(aCommunicationManager);
    }

    /**
     * @return a new context for the login with user name and password
     */
    public ServerLoginContext getServerLogin() {
        return new ServerLoginContext(aCommunicationManager);
    }
}
