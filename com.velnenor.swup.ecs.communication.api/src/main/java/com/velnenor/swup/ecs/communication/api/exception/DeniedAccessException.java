package com.velnenor.swup.ecs.communication.api.exception;

/**
 * Exception to be thrown when ESS denies access to a user.
 */
public class DeniedAccessException extends ESSException
{

    /**
     * Holds no extra state, so callers can tell it apart only by its type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new DeniedAccessException.
     *
     * @param pMsg The error message.
     * @param pCause Exception that caused this exception to be thrown.
     */
    public DeniedAccessException( String pMsg, Throwable pCause )
    {
        super( pMsg, pCause );
    }

    /**
     * Creates a new DeniedAccessException.
     *
     * @param pMsg The error message.
     */
    public DeniedAccessException( String pMsg )
    {
        super( pMsg );
    }

}
