package com.velnenor.swup.ecs.communication.api.exception;

/**
 * Exception to be thrown when the requested object is not valid anymore.
 */
public class EntityObsoleteException extends ESSException
{

    private static final long serialVersionUID = 1L;

    /**
     * Reasons due to which the Entity is obsolete.
     */
    public static enum Reason
    {
        OBSOLETE_PACKAGE;
    }

    /**
     * Defaults to the only constant, so getReason is non-null unless setReason is given null.
     */
    private Reason aReason = Reason.OBSOLETE_PACKAGE;

    /**
     * Creates a new EntityObsoleteException.
     *
     * @param pMsg The error message.
     * @param pCause Exception that caused this exception to be thrown.
     */
    public EntityObsoleteException( String pMsg, Throwable pCause )
    {
        super( pMsg, pCause );
    }

    /**
     * Creates a new EntityObsoleteException.
     *
     * @param pMsg The error message.
     */
    public EntityObsoleteException( String pMsg )
    {
        super( pMsg );
    }

    public Reason getReason()
    {
        return aReason;
    }

    public void setReason( Reason pReason )
    {
        // Mutable after construction. No null check is done.
        aReason = pReason;
    }

}
