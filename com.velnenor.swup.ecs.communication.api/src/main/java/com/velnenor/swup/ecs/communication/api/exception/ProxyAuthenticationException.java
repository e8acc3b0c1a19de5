package com.velnenor.swup.ecs.communication.api.exception;

/**
 * Exception to be thrown when there's a problem with an incorrect proxy authorization.
 */
public class ProxyAuthenticationException extends AuthorizationException
{

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new ProxyAuthenticationException
     *
     * @param pMsg The error message.
     * @param pCause Exception that caused this exception to be thrown.
     */
    public ProxyAuthenticationException( String pMsg, Throwable pCause )
    {
        // Only the reason-less parent constructors are used, so getReasons is always empty and
        // isPasswordExpired is always false.
        super( pMsg, pCause );
    }

    /**
     * Creates a new ProxyAuthenticationException
     *
     * @param pMsg The error message.
     */
    public ProxyAuthenticationException( String pMsg )
    {
        super( pMsg );
    }

}
