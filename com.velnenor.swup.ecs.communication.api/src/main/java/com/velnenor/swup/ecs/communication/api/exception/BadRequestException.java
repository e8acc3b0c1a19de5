package com.velnenor.swup.ecs.communication.api.exception;

import java.util.Collections;
import java.util.List;

/**
 * Carries an optional list of textual reasons, which is empty when none were given.
 */
public class BadRequestException extends ESSException
{

    private static final long serialVersionUID = 1L;

    private final List<String> aReasons;

    /**
     * Creates a new BadRequestException.
     *
     * @param pMsg The error message.
     */
    public BadRequestException( String pMsg )
    {
        super( pMsg );
        aReasons = Collections.emptyList();
    }

    /**
     * Creates a new BadRequestException.
     *
     * @param pMsg The error message.
     * @param pReasons Textual reasons for this {@link BadRequestException}
     */
    public BadRequestException( String pMsg, List<String> pReasons )
    {
        super( pMsg );
        // Copied unmodifiably. A null list or a null element throws NullPointerException instead
        // of being stored.
        aReasons = List.copyOf( pReasons );
    }

    /**
     * @return The textual reasons for this {@link BadRequestException}. Might be empty but not {@code null}.
     *         Unmodifiable, insertion fails.
     */
    public List<String> getReasons()
    {
        return aReasons;
    }

}
