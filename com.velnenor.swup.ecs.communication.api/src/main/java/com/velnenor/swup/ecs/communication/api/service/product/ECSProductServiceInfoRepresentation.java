package com.velnenor.swup.ecs.communication.api.service.product;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;

/**
 * A product service as ESS lists it.
 */
public interface ECSProductServiceInfoRepresentation extends ECSAbstractServiceInfoRepresentation {

    /**
     * @return the id of the service.
     */
    String getId();

    /**
     * @return the security state type the service needs.
     */
    SecurityStateType getSecurityStateType();
}
