/*
 * Converts device-service representations from ECS into API service representations. The public
 * create walks the list and calls the private create for each entry. That method dispatches on the
 * concrete type to the software or product factory. Entries of any other type are logged as a
 * warning and skipped, so the result holds only converted services, in input order.
 */
package com.velnenor.swup.ecs.communication.impl.representations;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.impl.ESSErrorCodes;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSProductServiceFactory;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSSoftwareServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the correct {@link ECSAbstractServiceInfoRepresentation} based on
 * the converted types.
 */
public final class ECSServiceFactory
{
    /**
     * One logger shared by all static calls. It is used only for the warning on entries of an
     * unknown type.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private ECSServiceFactory()
    {
        // Empty
    }

    /**
     * Creates a list of ECS service representations.
     *
     * @param pAbstractDeviceServiceInfoRepresentations new service representation objects from ECS
     * @return list of ECS service representations
     */
    public static List<ECSAbstractServiceInfoRepresentation> create(
        List<AbstractDeviceServiceInfoRepresentation> pAbstractDeviceServiceInfoRepresentations )
    {
        // A new list is built on every call. An empty input gives an empty list, and the input
        // list itself must not be null.
        List<ECSAbstractServiceInfoRepresentation> vECSRepresentations = new ArrayList<>();
        for( AbstractDeviceServiceInfoRepresentation vInfoRepresentation :
             pAbstractDeviceServiceInfoRepresentations )
        {
            ECSAbstractServiceInfoRepresentation vEcsAbstractServiceInfoRepresentation = create( vInfoRepresentation );
            // A null result stands for an entry of an unknown type. Dropping it here means the
            // returned list never holds null from that case. Three inputs with one unknown type
            // give two results.
            if( vEcsAbstractServiceInfoRepresentation != null )
            {
                vECSRepresentations.add( vEcsAbstractServiceInfoRepresentation );
            }
        }
        return vECSRepresentations;
    }

    private static ECSAbstractServiceInfoRepresentation create(
        AbstractDeviceServiceInfoRepresentation pInfoRepresentation )
    {
        // Only these two concrete types are recognised. The check goes by instanceof, so
        // subclasses of either type also go to that factory.
        if( pInfoRepresentation instanceof SoftwareDeviceServiceInfoRepresentation )
        {
            return ECSSoftwareServiceFactory.create( (SoftwareDeviceServiceInfoRepresentation)pInfoRepresentation );
        }
        else if( pInfoRepresentation instanceof ProductDeviceServiceInfoRepresentation )
        {
            return ECSProductServiceFactory.create( (ProductDeviceServiceInfoRepresentation)pInfoRepresentation );
        }

        // The warning carries error code EC_BE_035 and the service name. The null returned next is
        // filtered out by the public create.
        aLogger.warn( ESSErrorCodes.EC_BE_035,
            "Could not create a ECS Representation of the service with service name: "
            + pInfoRepresentation.getName() + " Please check if its a new Abstract Service Type" );
        return null;
    }
}
