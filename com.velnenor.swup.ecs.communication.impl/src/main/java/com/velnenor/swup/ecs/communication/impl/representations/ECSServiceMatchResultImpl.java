/*
 * Builds the API match result from an ECS match response. It converts the listed services through
 * ECSServiceFactory and maps the device-problem string to the DeviceProblem enum. Both are
 * computed once in the constructor.
 */
package com.velnenor.swup.ecs.communication.impl.representations;

import com.velnenor.cs.ess.dist.representation.deviceservice.MatchResponseRepresentation;
import com.velnenor.cs.ess.shared.service.DeviceProblem;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;

import java.util.Collections;
import java.util.List;

public class ECSServiceMatchResultImpl implements ECSMatchResult
{
    private final List<ECSAbstractServiceInfoRepresentation> aServices;
    private final DeviceProblem aDeviceProblem;

    public ECSServiceMatchResultImpl( MatchResponseRepresentation pMatchResponseRepresentation )
    {
        aServices = ECSServiceFactory.create(
            pMatchResponseRepresentation.getDeviceServiceInfoListRepresentation().getRepresentations() );
        aDeviceProblem = createDeviceProblem( pMatchResponseRepresentation.getDeviceProblemRepresentation() );
    }

    /**
     * valueOf needs the exact constant name. Any other non-null string gives null instead of an
     * exception, so getDeviceProblem can return null.
     */
    private static DeviceProblem createDeviceProblem( String pDeviceProblemRepresentation )
    {
        try
        {
            return DeviceProblem.valueOf( pDeviceProblemRepresentation );
        }
        catch( IllegalArgumentException exception )
        {
            return null;
        }
    }

    @Override
    public List<ECSAbstractServiceInfoRepresentation> getAbstractServices()
    {
        // Returns a read-only view of the list built in the constructor. Callers cannot add or
        // remove services through it.
        return Collections.unmodifiableList( aServices );
    }

    @Override
    public DeviceProblem getDeviceProblem()
    {
        return aDeviceProblem;
    }
}
