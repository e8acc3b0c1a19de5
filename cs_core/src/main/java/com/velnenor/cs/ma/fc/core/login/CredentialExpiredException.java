package com.velnenor.cs.ma.fc.core.login;

/**
 * A login failed because the user's password expired or must be changed. The cause is the
 * backend's AuthorizationException with its reasons. The backend session stays usable for
 * changing the password.
 */
public class CredentialExpiredException extends LoginFailedException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause the backend's refusal
     */
    public CredentialExpiredException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
