package com.velnenor.swup.ecs.communication.api.exception;

import java.io.IOException;

/**
 * Exception to be thrown when there's a communication problem between ESS and the client.
 */
public class CommunicationException extends IOException
{

    private static final long serialVersionUID = 1L;

    /**
     * Any int is kept without validation, so callers cannot assume it is a valid HTTP status.
     */
    private final int aStatusCode;

    /**
     * Creates a new CommunicationException.
     *
     * @param pMsg The error message.
     * @param pStatusCode The response status code.
     * @param pCause Exception that caused this exception to be thrown.
     */
    public CommunicationException( String pMsg, int pStatusCode, Throwable pCause )
    {
        // This is an IOException, not an ESSException, so handlers that catch ESSException never
        // receive it.
        super( pMsg, pCause );
        aStatusCode = pStatusCode;
    }

    /**
     * Creates a new CommunicationException.
     *
     * @param pMsg The error message.
     * @param pStatusCode The response status code.
     */
    public CommunicationException( String pMsg, int pStatusCode )
    {
        super( pMsg );
        aStatusCode = pStatusCode;
    }

    /**
     * @return The http status code. Please refer to {@code jakarta.ws.rs.core.Response.Status}
     */
    public int getStatusCode()
    {
        return aStatusCode;
    }

}
