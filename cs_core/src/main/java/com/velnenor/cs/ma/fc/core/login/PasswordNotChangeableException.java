package com.velnenor.cs.ma.fc.core.login;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * The password cannot be changed: the user is an alias user or no one is logged in.
 */
public class PasswordNotChangeableException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage why it cannot be changed
     */
    public PasswordNotChangeableException(String pMessage) {
        super(pMessage);
    }
}
