/*
 * Holds the service info fields shared by ECS service representations. The constructor stores the
 * name, model, logic type, link, product and release state exactly as given, and keeps its own
 * copy of the rollback counters. The getters return the stored values directly, except
 * getRollbackCounters, which hands out a fresh copy on every call. Because of that copy, neither
 * the caller's original set nor any returned set can change the counters held here.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service;

import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;

import java.util.HashSet;
import java.util.Set;

/**
 * Common class for software.
 *
 */
public class ECSAbstractServiceInfoRepresentationImpl implements ECSAbstractServiceInfoRepresentation {
    private final String aName;
    private final String aModelId;
    private final String aModelName;
    private final LogicType aLogicType;
    private final Link aLink;
    private final String aProductId;
    private final String aProductName;
    private final ReleaseState aReleasedState;
    /**
     * This private set is owned by this object and is never handed out directly.
     */
    private final Set<RollbackCounter> aRollbackCounters;

    /**
     * Constructor.
     *
     * @param pName         servicename.
     * @param pModelId      model id.
     * @param pModelName    model name.
     * @param pLogicType    servicetype.
     * @param pLink         link to service.
     * @param pProductId    product id.
     * @param pProductName  product name.
     * @param pReleasedState service release state.
     * @param pRollbackCounters rollback counters.
     */
    public ECSAbstractServiceInfoRepresentationImpl(final String pName,
                                                    final String pModelId,
                                                    final String pModelName,
                                                    final LogicType pLogicType,
                                                    final Link pLink,
                                                    final String pProductId,
                                                    final String pProductName,
                                                    final ReleaseState pReleasedState,
                                                    final Set<RollbackCounter> pRollbackCounters) {
        aName = pName;
        aModelId = pModelId;
        aModelName = pModelName;
        aLogicType = pLogicType;
        aLink = pLink;
        aProductId = pProductId;
        aProductName = pProductName;
        aReleasedState = pReleasedState;
        // Copying detaches the stored set from the caller's set. A null argument makes the HashSet
        // constructor throw NullPointerException.
        aRollbackCounters = new HashSet<RollbackCounter>(pRollbackCounters);
    }


    @Override
    public String getModelId() {
        return aModelId;
    }

    @Override
    public String getModelName() {
        return aModelName;
    }

    @Override
    public String getName() {
        return aName;
    }

    @Override
    public LogicType getLogicType() {
        return aLogicType;
    }

    @Override
    public Link getLink() {
        return aLink;
    }


    @Override
    public String getProductId() {
        return aProductId;
    }

    @Override
    public String getProductName() {
        return aProductName;
    }

    @Override
    public ReleaseState getReleaseState() {
        return aReleasedState;
    }

    @Override
    public Set<RollbackCounter> getRollbackCounters() {
        // Each call returns a new set, so a caller may modify it without affecting this object or
        // other callers. The copy is shallow: the RollbackCounter objects themselves are shared.
        return new HashSet<RollbackCounter>(aRollbackCounters);
    }
}
