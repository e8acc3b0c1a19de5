/*
 * Adds an id and a security state for a product service to the shared service-info base. All other
 * values are passed unchanged to the base constructor. Both added fields are final and exposed
 * only through plain getters.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.product;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.ECSAbstractServiceInfoRepresentationImpl;

import java.util.Set;

public class ECSProductServiceInfoRepImpl extends ECSAbstractServiceInfoRepresentationImpl
        implements ECSProductServiceInfoRepresentation {

    private final SecurityStateType aSecurityStateType;
    private final String aId;

    /**
     * pId and pSecurityStateType stay in this class. The remaining nine arguments go to the base
     * constructor in their given order, from pName through pRollbackCounters.
     */
    public ECSProductServiceInfoRepImpl(String pId,String pName, String pModelId, String pModelName,
            LogicType pLogicType, Link pLink, String pProductId,
            String pProductName, ReleaseState pReleasedState, SecurityStateType pSecurityStateType, Set<RollbackCounter> pRollbackCounters) {
        super(pName, pModelId, pModelName, pLogicType, pLink, pProductId, pProductName, pReleasedState, pRollbackCounters);
        this.aSecurityStateType = pSecurityStateType;
        this.aId = pId;
    }

    public String getId() {
        return aId;
    }

    public SecurityStateType getSecurityStateType() {
        return aSecurityStateType;
    }
}
