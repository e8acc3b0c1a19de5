/*
 * Getter-only contract shared by service info representations: the model and product a service
 * belongs to, its logic type, link, release state and rollback counters.
 */
package com.velnenor.swup.ecs.communication.api.service;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;

import java.util.Set;

public interface ECSAbstractServiceInfoRepresentation
{

    /**
     * @return The model that this package belongs to.
     */
    String getModelId();

    String getModelName();

    String getName();

    LogicType getLogicType();

    Link getLink();

    String getProductId();

    String getProductName();

    ReleaseState getReleaseState();

    /**
     * Being a Set, duplicate counters collapse by the element's equals.
     */
    Set<RollbackCounter> getRollbackCounters();

}
