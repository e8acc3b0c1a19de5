/*
 * Holds one hardware variant as read-only values behind the ECSHardwareVariant interface: the
 * constructor stores the four arguments in final fields and each getter returns its field
 * unchanged.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;

import java.util.List;

public class HardwareVariantRepresentationImpl implements ECSHardwareVariant {

    private final String           aHwVariantId;
    private final String           aProductId;
    /**
     * Stored as the same list object passed in; when built by HardwareVariantFactory it is the
     * unmodifiable list produced by Stream.toList.
     */
    private final List<ModelIdentifier> aModelIdentifiers;
    /**
     * Kept boxed, so a null timestamp is accepted here and returned as null by getLastModified.
     */
    private final Long             aLastModified;

    public HardwareVariantRepresentationImpl(String pHwVariantId,
                                                   String pProductId,
                                                   List<ModelIdentifier> pModelIdentifiers,
                                                   Long pLastModified){
        aHwVariantId = pHwVariantId;
        aProductId = pProductId;
        aModelIdentifiers = pModelIdentifiers;
        aLastModified = pLastModified;
    }

    @Override
    public Long getLastModified(){
        return aLastModified;
    }

    @Override
    public List<ModelIdentifier> getModelIdentifiers(){
        return aModelIdentifiers;
    }

    @Override
    public String getProductId(){
        return aProductId;
    }

    @Override
    public String getHwVariantId(){
        return aHwVariantId;
    }

}
