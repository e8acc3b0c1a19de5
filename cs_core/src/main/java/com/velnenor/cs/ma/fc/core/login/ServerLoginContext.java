package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.fc.core.internal.CorePreferences;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;

import java.io.IOException;
import java.util.Optional;

/**
 * A login with user name and password, on the access path set by
 * {@link CorePreferences#USER_ACCESS_PATH}.
 */
public class ServerLoginContext extends LoginContext {

    /**
     * @param pCommunicationManager the manager that holds the backend session
     */
    ServerLoginContext(CommunicationManager pCommunicationManager) {
        super(pCommunicationManager);
    }

    /**
     * @param pUserName the user's name
     * @param pPassword the user's password
     * @throws CredentialExpiredException if the password expired or must be changed
     * @throws LoginFailedException if the backend refused the login or could not be reached
     */
    public void login(UserName pUserName, Password pPassword) throws LoginFailedException {
        String vAccessPath =
            PreferenceStorageProvider.getStorageService().getStringValue(CorePreferences.USER_ACCESS_PATH);
        try {
            connect(pUserName.getName(), pPassword.getValue(), vAccessPath, true);
        } catch (AuthorizationException pEx) {
            if (pEx.isPasswordExpired()) {
                throw new CredentialExpiredException("The password of " + pUserName.getName() + " expired", pEx);
            }
            throw new LoginFailedException("Login of " + pUserName.getName() + " refused", pEx);
        } catch (IOException pEx) {
            throw new LoginFailedException("Login of " + pUserName.getName() + " failed", pEx);
        }
    }

    /**
     * @return when the logged in user's password expires, as the backend last told; empty if it
     *         did not tell or no one is logged in
     */
    public Optional<PasswordExpiration> getPasswordExpiration() {
        try {
            return Optional.ofNullable(getCommunicationManager().getPasswordExpiration());
        } catch (AuthorizationException | IllegalStateException pEx) {
            return Optional.empty();
        }
    }
}
