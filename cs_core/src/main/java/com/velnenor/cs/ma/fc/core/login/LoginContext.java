package com.velnenor.cs.ma.fc.core.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;

import java.io.IOException;

/**
 * A login to the backend: the credentials and access path of the session that the communication
 * manager's server facade was created with, kept so the session can be logged in again.
 */
public abstract class LoginContext {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final CommunicationManager aCommunicationManager;
    private String aUserName;
    private String aPassword;
    private String aAccessPath;
    private boolean aUseAuthentication;

    /**
     * @param pCommunicationManager the manager that holds the backend session
     */
    LoginContext(CommunicationManager pCommunicationManager) {
        aCommunicationManager = pCommunicationManager;
    }

    /**
     * Creates the backend session and, when it is created, keeps the credentials and sets them
     * as the session's user.
     *
     * @throws AuthorizationException if the backend refuses the credentials
     * @throws IOException if the backend cannot be reached
     */
    void connect(String pUserName, String pPassword, String pAccessPath, boolean pUseAuthentication)
        throws AuthorizationException, IOException {
        aCommunicationManager.createServerFacade(pUserName, pPassword, pAccessPath, pUseAuthentication);
        aUserName = pUserName;
        aPassword = pPassword;
        aAccessPath = pAccessPath;
        aUseAuthentication = pUseAuthentication;
        SessionProperties.getInstance().setUser(pUserName, pPassword);
    }

    /**
     * Logs the same user in again on the given access path.
     *
     * @param pAccessPath the access path, e.g. "/public"
     * @return true if the backend session was created
     */
    public boolean relogin(String pAccessPath) {
        try {
            connect(aUserName, aPassword, pAccessPath, aUseAuthentication);
            return true;
        } catch (AuthorizationException | IOException | RuntimeException pEx) {
            aLogger.warn("Relogin on " + pAccessPath + " failed", pEx);
            return false;
        }
    }

    /**
     * @return the access path of the last login
     */
    public String getAccessPath() {
        return aAccessPath;
    }

    /**
     * @return the user name of the last login, may be null for an anonymous alias login
     */
    public String getUserName() {
        return aUserName;
    }

    /**
     * Replaces the kept password after the user changed it.
     */
    void setPassword(String pPassword) {
        aPassword = pPassword;
    }

    /**
     * @return the manager that holds the backend session
     */
    CommunicationManager getCommunicationManager() {
        return aCommunicationManager;
    }
}
