package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;

import java.io.IOException;

/**
 * The default login: as a user alias, without credentials.
 */
public class ServerAliasLoginContext extends LoginContext {

    /** The access path of a login without an alias. */
    static final String PUBLIC_ACCESS_PATH = "/public";

    /**
     * @param pCommunicationManager the manager that holds the backend session
     */
    ServerAliasLoginContext(CommunicationManager pCommunicationManager) {
        super(pCommunicationManager);
    }

    /**
     * Logs in as the alias on the access path of its type, or anonymously on the public access
     * path when no alias is given.
     *
     * @param pUserAliasId the alias, or null
     * @return the access path logged in on
     * @throws LoginFailedException if the backend refused the login or could not be reached
     */
    public String login(UserAliasId pUserAliasId) throws LoginFailedException {
        String vAccessPath = pUserAliasId == null ? PUBLIC_ACCESS_PATH : pUserAliasId.getType().getAccessPath();
        String vAlias = pUserAliasId == null ? null : pUserAliasId.getAlias();
        try {
            connect(vAlias, null, vAccessPath, false);
            return vAccessPath;
        } catch (AuthorizationException | IOException pEx) {
            throw new LoginFailedException("Alias login failed on " + vAccessPath, pEx);
        }
    }
}
