package com.velnenor.cs.ma.client.api.exception;

import java.io.IOException;

/**
 * A call on an FxTool session that is closed or busy.
 */
public class InvalidFxToolSessionException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage the message
     */
    public InvalidFxToolSessionException(String pMessage) {
        super(pMessage);
    }
}
