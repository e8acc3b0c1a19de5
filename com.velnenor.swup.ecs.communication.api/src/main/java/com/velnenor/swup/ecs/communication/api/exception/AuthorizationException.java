package com.velnenor.swup.ecs.communication.api.exception;

import com.velnenor.cs.ess.shared.login.LoginErrorStatus;

import java.util.Collections;
import java.util.List;

/**
 * Exception to be thrown when there's a problem with an incorrect authorization.
 */
public class AuthorizationException extends ESSException
{

    private static final long serialVersionUID = 1L;

    private final List<String> aReasons;

    /**
     * @param pMsg The error message.
     * @param pCause Exception that caused this exception to be thrown.
     */
    public AuthorizationException( String pMsg, Throwable pCause )
    {
        super( pMsg, pCause );
        // An empty list rather than null, so getReasons and isPasswordExpired never need a null
        // check.
        aReasons = Collections.emptyList();
    }

    /**
     * @param pMsg The error message.
     */
    public AuthorizationException( String pMsg )
    {
        super( pMsg );
        aReasons = Collections.emptyList();
    }

    /**
     * @param pMsg The error message.
     * @param pReasons Textual reasons for this {@link AuthorizationException}
     */
    public AuthorizationException( String pMsg, List<String> pReasons )
    {
        super( pMsg );
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list are
        // not seen. A null list or a null element throws NullPointerException.
        aReasons = List.copyOf( pReasons );
    }

    /**
     * @return The textual reasons for this {@link AuthorizationException}. Might be empty but not {@code null}.
     *         Unmodifiable, insertion fails.
     */
    public List<String> getReasons()
    {
        return aReasons;
    }

    /**
     * Retrieve whether the password has expired or must be changed.
     *
     * @return true if password change required; false if any other exception caused this
     */
    public boolean isPasswordExpired()
    {
        // Reasons are compared with the enum constant names, so they must match exactly, case
        // included. Either status on its own is enough.
        return aReasons.contains( LoginErrorStatus.EXPIRED_PASSWORD.name() )
            || aReasons.contains( LoginErrorStatus.FORCE_CHANGE.name() );
    }
}
