package com.velnenor.swup.ecs.communication.api.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.List;

public interface ECSHardwareVariant
{

    /**
     * A boxed Long, so it may be null, unlike the primitive long in ECSModel.
     */
    Long getLastModified();

    /**
     * @return A list of the model identifiers of this hardware variant.
     */
    List<ModelIdentifier> getModelIdentifiers();

    String getProductId();

    String getHwVariantId();

}
