package com.velnenor.cs.ma.fc.core.adapter;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * The backend refused the user's permissions.
 */
public class LSPermissionsOnlineException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed, may be null
     */
    public LSPermissionsOnlineException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
