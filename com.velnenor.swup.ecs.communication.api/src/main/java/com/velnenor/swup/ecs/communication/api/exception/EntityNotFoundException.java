package com.velnenor.swup.ecs.communication.api.exception;

/**
 * Carries a Reason and, only for MISSING_RESOURCE, the key of the missing file.
 */
public class EntityNotFoundException extends ESSException
{
    private static final long serialVersionUID = 1L;

    private final Reason aReason;

    private final String aMissingFileKey;

    /**
     * The known reasons for why an entity could not be found.
     */
    public static enum Reason
    {
        UNKNOWN,
        MISSING_RESOURCE,// set by the constructor that takes a missing file key
        STILL_PROCESSING,
        CHUNKING_FAILED,
        MISMATCHING_FILESIZE;
    }

    /**
     * Creates a new EntityNotFoundException.
     *
     * @param pMsg The error message.
     * @param pCause Exception that caused this exception to be thrown.
     */
    public EntityNotFoundException( String pMsg, Throwable pCause )
    {
        super( pMsg, pCause );
        // The cause does not change the reason, which stays UNKNOWN.
        aReason = Reason.UNKNOWN;
        aMissingFileKey = null;
    }

    /**
     * Creates a new EntityNotFoundException with a given reason.
     *
     * @param pMsg The error message.
     * @param pReason The reason the entity could not be found
     */
    public EntityNotFoundException( String pMsg, Reason pReason )
    {
        super( pMsg );
        // Stored as given, so a null reason is accepted and getReason then returns null.
        aReason = pReason;
        aMissingFileKey = null;
    }

    /**
     * Creates a new EntityNotFoundException with a missing resource reason.
     *
     * @param pMsg The error message.
     * @param pMissingFileKey The file key of the missing resource
     */
    public EntityNotFoundException( String pMsg, String pMissingFileKey )
    {
        // This overload and the Reason one both take a String message. A bare null second argument
        // is ambiguous and must be cast.
        super( pMsg );
        aReason = Reason.MISSING_RESOURCE;
        aMissingFileKey = pMissingFileKey;
    }

    /**
     * Creates a new EntityNotFoundException.
     *
     * @param pMsg The error message.
     */
    public EntityNotFoundException( String pMsg )
    {
        super( pMsg );
        aReason = Reason.UNKNOWN;
        aMissingFileKey = null;
    }

    public Reason getReason()
    {
        return aReason;
    }

    public String getMissingFileKey()
    {
        // Null unless the missing-file-key constructor was used.
        return aMissingFileKey;
    }

}
