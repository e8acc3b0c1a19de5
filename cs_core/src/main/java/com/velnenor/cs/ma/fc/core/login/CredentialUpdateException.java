package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.client.core.EmmaException;

import java.io.IOException;

/**
 * A new password was not accepted: it breaks the password rule (no cause), the backend refused it
 * (a BadRequestException cause with the backend's reasons) or the backend could not be reached
 * (an IOException cause).
 */
public class CredentialUpdateException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed, may be null
     */
    public CredentialUpdateException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    /**
     * @return true if an IOException is among the causes, i.e. the backend could not be reached
     */
    public boolean hasIOException() {
        for (Throwable vCause = getCause(); vCause != null; vCause = vCause.getCause()) {
            if (vCause instanceof IOException) {
                return true;
            }
        }
        return false;
    }
}
