/*
 * Maps product device service representations into ECS product service objects through two create
 * overloads, one for the info view and one for the full service view. Both copy the identity,
 * model, logic type, product and release fields straight from the source. Both also convert the
 * link and the anti-rollback counters through inherited static helpers and pass the security state
 * type through unchanged. The full-service overload also reads the file resource list twice: once
 * to derive software components and once to build file resources. As a result, both lists come
 * from the same source files.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.product.ECSProductServiceInfoRepImpl;
import com.velnenor.swup.ecs.communication.impl.representations.service.product.ECSProductServiceRepImpl;

import java.util.List;

/**
 * Factory to create product service specific service- and info-representation.
 */
public class ECSProductServiceFactory extends ECSProductServiceFactoryUtils {

    /**
     * Maps the general product service info representation to a product service info representation for ECS.
     *
     * @param pInfoRepresentation the general product service information.
     * @return the ECS product service info representation.
     */
    public static ECSProductServiceInfoRepresentation create(ProductDeviceServiceInfoRepresentation pInfoRepresentation) {

        // The arguments follow the constructor's positional order. The id comes first, and the
        // security state type sits just before the rollback counters, so adding a field means
        // updating this call at the matching position.
        return new ECSProductServiceInfoRepImpl(
                    pInfoRepresentation.getId(),
                    pInfoRepresentation.getName(),
                    pInfoRepresentation.getModelId(),
                    pInfoRepresentation.getModelName(),
                    pInfoRepresentation.getLogicType(),
                    createLink(pInfoRepresentation.getLink()),
                    pInfoRepresentation.getProductId(),
                    pInfoRepresentation.getProductName(),
                    pInfoRepresentation.getReleaseState(),
                    pInfoRepresentation.getSecurityStateType(),
                    createRollbackCounters(pInfoRepresentation.getAntiRollbackCounters()));
    }


    /**
     * Maps the general service representation to a product service representation for ECS.
     *
     * @param pDeviceServiceRepresentation the general service representation to map.
     * @return the product service representation for ECS.
     */
    public static ECSProductServiceRepresentation create(ProductDeviceServiceRepresentation pDeviceServiceRepresentation){
        // Components are taken only from the file resources. Unlike the software factory, this
        // overload has no explicit component list to prefer.
        List<SoftwareComponent> vSoftwareComponentsRepresentation
                = createSWComponentsFromFileResources(pDeviceServiceRepresentation.getFileResources());
        List<FileResource> vFileResourceRepresentations
                = createFileResources(pDeviceServiceRepresentation.getFileResources());

        final Link vServiceLink = createLink(pDeviceServiceRepresentation.getLink());

        // Uses the same positional layout as the info overload, with the component list and the
        // file resource list inserted before the rollback counters.
        return new ECSProductServiceRepImpl(
                pDeviceServiceRepresentation.getId(),
                pDeviceServiceRepresentation.getName(),
                pDeviceServiceRepresentation.getModelId(),
                pDeviceServiceRepresentation.getModelName(),
                pDeviceServiceRepresentation.getLogicType(),
                vServiceLink,
                pDeviceServiceRepresentation.getProductId(),
                pDeviceServiceRepresentation.getProductName(),
                pDeviceServiceRepresentation.getReleaseState(),
                pDeviceServiceRepresentation.getSecurityStateType(),
                vSoftwareComponentsRepresentation,
                vFileResourceRepresentations,
                createRollbackCounters(pDeviceServiceRepresentation.getAntiRollbackCounters()));
    }
}
