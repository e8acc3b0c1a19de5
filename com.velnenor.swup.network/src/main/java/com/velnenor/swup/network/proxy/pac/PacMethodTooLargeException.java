package com.velnenor.swup.network.proxy.pac;

/**
 * Runtime exception thrown when the PAC implementation parsing script failed due org.objectweb.asm.MethodTooLargeException.
 *
 */
public class PacMethodTooLargeException extends RuntimeException {

    /**
     * To avoid compiler warnings
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param pMessage
     *            the detail message
     * @param pCause
     *            exception cause
     */
    public PacMethodTooLargeException(final String pMessage,
            final Throwable pCause) {
        // Keeps the MethodTooLargeException as its cause. Being unchecked, it leaves findProxyFor
        // free of a throws clause.
        super(pMessage, pCause);
    }

}
