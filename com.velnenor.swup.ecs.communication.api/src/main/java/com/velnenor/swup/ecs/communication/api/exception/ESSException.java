package com.velnenor.swup.ecs.communication.api.exception;

/**
 * Communication Exception towards ESS.
 *
 */
public abstract class ESSException extends Exception
{
    /**
     * Abstract, so it is only ever thrown as a subclass. CommunicationException is not one of
     * them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param pSource The source of the exception.
     */
    public ESSException( Throwable pSource )
    {
        // The message becomes the cause's toString, or null when the cause is null.
        super( pSource );
    }

    /**
     * @param pMsg The exception message.
     */
    public ESSException( String pMsg )
    {
        super( pMsg );
    }

    /**
     * @param pMsg The exception message.
     * @param pSource The source of the exception.
     */
    public ESSException( String pMsg, Throwable pSource )
    {
        super( pMsg, pSource );
    }
}
