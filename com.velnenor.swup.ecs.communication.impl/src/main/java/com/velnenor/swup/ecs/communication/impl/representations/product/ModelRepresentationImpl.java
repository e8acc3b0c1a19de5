/*
 * Holds one model as read-only values behind the ECSModel interface; the constructor copies its
 * arguments into final fields and each getter returns its field as stored.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.swup.ecs.communication.api.product.ECSModel;

import java.util.List;

public class ModelRepresentationImpl implements ECSModel {

    private final String aModelId;
    private final String aName;
    private final String aHardwareVariantId;
    /**
     * The alias list is kept as the same object given, so later changes the caller makes to it
     * show through getAliases.
     */
    private final List<String> aAliases;
    /**
     * Primitive while the constructor takes a Long, so the assignment unboxes it and a null
     * argument throws NullPointerException at construction.
     */
    private final long aLastModified;
    private final boolean aIsEos;

    public ModelRepresentationImpl(String pModelId,
                                   String pModelName,
                                   String pHwVariantId,
                                   List<String> pAliases,
                                   Long pLastModified,
                                   boolean pIsEos){
        aModelId = pModelId;
        aName = pModelName;
        aHardwareVariantId = pHwVariantId;
        aAliases = pAliases;
        aLastModified = pLastModified;
        aIsEos = pIsEos;
    }

    @Override
    public String getModelId(){
        return aModelId;
    }

    @Override
    public String getName(){
        return aName;
    }

    @Override
    public String getHardwareVariantId(){
        return aHardwareVariantId;
    }

    @Override
    public List<String> getAliases(){
        return aAliases;
    }

    @Override
    public long getLastModified(){
        return aLastModified;
    }

    @Override
    public boolean isEos(){
        return aIsEos;
    }

}
