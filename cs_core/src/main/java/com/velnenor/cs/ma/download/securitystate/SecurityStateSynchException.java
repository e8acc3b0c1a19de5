package com.velnenor.cs.ma.download.securitystate;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * The security states could not be synchronized with the backend.
 */
public class SecurityStateSynchException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed
     */
    public SecurityStateSynchException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
