package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * A login failed. The cause tells why: an AuthorizationException with the backend's reasons, or
 * an IOException when the backend could not be reached.
 */
public class LoginFailedException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed
     */
    public LoginFailedException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
