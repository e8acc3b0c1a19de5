/*
 * Adds the file resources and software components of a product service to the product info
 * representation. The constructor wraps each passed list in an unmodifiable view. Each getter
 * copies that view into a new ArrayList, so callers get a list they may change without touching
 * this object. Changes the creator later makes to its original lists still show through, because
 * the view wraps the list rather than copying it.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.product;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ECSProductServiceRepImpl extends ECSProductServiceInfoRepImpl implements ECSProductServiceRepresentation {

    private final List<FileResource> aEcsFileResourceRepresentations;
    private final List<SoftwareComponent> aSoftwareComponents;

    public ECSProductServiceRepImpl(String pId, String pName, String pModelId, String pModelName, LogicType pLogicType, Link pLink,
            String pProductId, String pProductName, ReleaseState pReleasedState, SecurityStateType pSecurityStateType, List<SoftwareComponent> pSoftwareComponents,
            List<FileResource> pEcsFileResourceRepresentations, Set<RollbackCounter> pRollbackCounters) {
        super(pId, pName, pModelId, pModelName, pLogicType, pLink, pProductId, pProductName, pReleasedState, pSecurityStateType, pRollbackCounters);
            // Collections.unmodifiableList throws NullPointerException on null, so both list
            // arguments must be non-null when this object is built.
            this.aEcsFileResourceRepresentations = Collections.unmodifiableList(pEcsFileResourceRepresentations);
            this.aSoftwareComponents = Collections.unmodifiableList(pSoftwareComponents);
    }

    /**
     * Builds a fresh copy on each call, so two calls return distinct lists whose contents reflect
     * the source list at that moment.
     */
    public List<FileResource> getFileResources() {
        return new ArrayList<FileResource>(aEcsFileResourceRepresentations);
    }

    public List<SoftwareComponent> getSoftwareComponents() {
        return new ArrayList<SoftwareComponent>(aSoftwareComponents);
    }
}
