package com.velnenor.swup.ecs.communication.api;

import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;

import java.io.IOException;

/**
 * The OSGi service that creates ESS facades for a configuration.
 */
public interface ESSFacadeProvider {

    /**
     * Creates a facade for the configured server and user. The caller owns it and shuts it down.
     *
     * @param pConfiguration the server, user and connection settings.
     * @return the facade.
     * @throws AuthorizationException if the user cannot be authorized.
     * @throws IOException if the server cannot be reached.
     */
    ESSFacade provideServer(ESSConfiguration pConfiguration) throws AuthorizationException, IOException;

    /**
     * Checks that the configured server answers, with a facade made for this check only.
     *
     * @param pConfiguration the server, user and connection settings.
     * @throws AuthorizationException if the server refuses the user (401).
     * @throws IOException if the server cannot be reached or answers with an error.
     */
    void verifyConnection(ESSConfiguration pConfiguration) throws AuthorizationException, IOException;

    /**
     * Gets the access info of the configured user, with a facade made for this call only.
     *
     * @param pConfiguration the server, user and connection settings.
     * @return the access info.
     * @throws EntityNotFoundException Entity not found (404)
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     * @throws IOException Problem communicating with server
     */
    AccessInfo getAccessInfo(ESSConfiguration pConfiguration) throws EntityNotFoundException,
            BadRequestException, AuthorizationException, DeniedAccessException, IOException;
}
