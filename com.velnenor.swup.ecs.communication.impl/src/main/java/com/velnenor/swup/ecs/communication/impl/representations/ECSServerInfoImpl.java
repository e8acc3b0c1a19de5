/*
 * Adapts a server-info representation to the ServerInfo API. It gives an environment label to
 * show, or nothing for production.
 */
package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.serverinfo.ServerInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.ServerInfo;

import java.util.Optional;

public class ECSServerInfoImpl implements ServerInfo
{
    private final ServerInfoRepresentation aEnvironment;

    private static final String PRODUCTION = "PROD";

    public ECSServerInfoImpl( ServerInfoRepresentation pInfoRepresentation )
    {
        aEnvironment = pInfoRepresentation;
    }

    @Override
    public Optional<String> getEnvironmentNameToDisplay()
    {
        String vEnvironmentClass = aEnvironment.getEnvironmentClass();
        // The PROD class yields an empty Optional, and any other class yields the environment name
        // in upper case, for example "test" becoming "TEST". The environment class must be
        // non-null because equals is called on it.
        String vEnvironmentToDisplay = vEnvironmentClass.equals( PRODUCTION )
            ? null : aEnvironment.getEnvironmentName().toUpperCase();
        return Optional.ofNullable( vEnvironmentToDisplay );
    }
}
