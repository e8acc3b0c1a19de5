package com.velnenor.cs.generic.progress;

/**
 * Thrown when a process stops because the user cancelled it.
 */
public class UserCanceledException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage
     *            what was cancelled.
     */
    public UserCanceledException(String pMessage) {
        super(pMessage);
    }
}
