package com.velnenor.swup.ecs.communication.api.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.List;

/**
 * This interface represents Remote Products, HW-Variants and Models retrieved from ECS.
 */
public interface ECSProductContainer
{

    /**
     * @return A timestamp representing the {@link ECSProductContainer}'s version.
     */
    String getLastModified();

    /**
     * @return A list of {@link ECSProduct}'s.
     */
    List<ECSProduct> getProducts();

    /**
     * @return A list of {@link ECSHardwareVariant}'s.
     */
    List<ECSHardwareVariant> getHardwareVariants();

    /**
     * @return A list of {@link ECSModel}'s.
     */
    List<ECSModel> getModels();

    /**
     * @return A list of EOS model identifiers
     */
    List<ModelIdentifier> getEOSModelIdentifiers();

}
