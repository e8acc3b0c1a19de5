/*
 * Builds ESS facades from an ESSConfiguration. Each public method creates a new communication
 * client through the factory, resolves the web service path with checkWebServicePath, and wraps
 * both in an ESSFacadeImpl. provideServer returns that facade, adding the password and email
 * expiration monitor singletons. verifyConnection and getAccessInfo instead use a one-off facade
 * for a single call and shut it down in a finally block, whether the call returns or throws.
 */
package com.velnenor.swup.ecs.communication.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ESSFacade;
import com.velnenor.swup.ecs.communication.api.ESSFacadeProvider;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.impl.email.EmailExpirationMonitor;
import com.velnenor.swup.ecs.communication.impl.password.PasswordExpirationMonitor;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;

/**
 * Class for handling implementation of an ESS-server facade.
 */
public class ESSFacadeProviderImpl implements ESSFacadeProvider
{

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public ESSFacade provideServer(final ESSConfiguration pConfiguration) throws AuthorizationException, IOException
    {
        final CommunicationClient vCommunicationClient =
            CommunicationClientFactory.getInstance().createCommunicationClient(pConfiguration);
        // The facade is returned without being shut down here. The access path is passed as it is,
        // so a null stays null, unlike in verifyConnection.
        return new ESSFacadeImpl(vCommunicationClient, checkWebServicePath(pConfiguration), pConfiguration
                .getUseAuthentication(), pConfiguration.getAccessPath(), PasswordExpirationMonitor.getInstance(),
                EmailExpirationMonitor.getInstance());
    }

    @Override
    public void verifyConnection(final ESSConfiguration pConfiguration) throws AuthorizationException, IOException
    {
        final CommunicationClient vCommunicationClient =
            CommunicationClientFactory.getInstance().createCommunicationClient(pConfiguration);

        final String vAccessPath = pConfiguration.getAccessPath();

        final ESSFacadeImpl vESSFacade =
            new ESSFacadeImpl(vCommunicationClient, checkWebServicePath(pConfiguration),
                pConfiguration.getUseAuthentication(),
                vAccessPath != null ? vAccessPath : "");
        try
        {
            vESSFacade.verifyConnection();
        }
        finally
        {
            // Runs whether verifyConnection succeeds or throws, so the one-off facade does not
            // outlive the check.
            vESSFacade.shutdown();
        }
    }

    @Override
    public AccessInfo getAccessInfo(final ESSConfiguration pConfiguration) throws EntityNotFoundException,
            BadRequestException, AuthorizationException, DeniedAccessException, IOException
    {
        final CommunicationClient vCommunicationClient =
            CommunicationClientFactory.getInstance().createCommunicationClient(pConfiguration);

        final ESSFacadeImpl vEmmaServerSideFacade =
            new ESSFacadeImpl(vCommunicationClient, checkWebServicePath(pConfiguration),
                pConfiguration.getUseAuthentication(), "");
        try
        {
            // The AccessInfo is fetched before the finally block shuts the facade down, so the
            // value returned was read while the facade was still open.
            return vEmmaServerSideFacade.getAccessInfo();
        }
        finally
        {
            vEmmaServerSideFacade.shutdown();
        }
    }

    /**
     * Checks so the passed web service path is not null
     * or empty.
     *
     * @param pConfiguration the server configuration.
     * @return the webservice path.
     */
    private static String checkWebServicePath(final ESSConfiguration pConfiguration)
    {
        // The null check comes first so that length() is never called on null. A path of only
        // spaces is not empty and passes unchanged. Example: a configured path of "" logs
        // EC_BE_019 and returns "/ess-distribution".
        if (pConfiguration.getWebservicePath() == null || pConfiguration.getWebservicePath().length() <= 0)
        {
            aLogger.warn(ESSErrorCodes.EC_BE_019, "Web service path cannot be null or empty,"
                    + " path was set to: "
                    + pConfiguration.getWebservicePath() + "\nUsing default path: " + ServerConstants.WEB_SERVICE_PATH);
            return ServerConstants.WEB_SERVICE_PATH;
        }
        else
        {
            return pConfiguration.getWebservicePath();
        }
    }
}
