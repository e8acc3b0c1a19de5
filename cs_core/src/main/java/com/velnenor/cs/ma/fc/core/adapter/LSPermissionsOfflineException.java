package com.velnenor.cs.ma.fc.core.adapter;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * The user's permissions could not be had from the backend (no connection).
 */
public class LSPermissionsOfflineException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed, may be null
     */
    public LSPermissionsOfflineException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
