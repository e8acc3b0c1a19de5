package com.velnenor.swup.ecs.communication.api.product;

import java.util.List;

/**
 * Represents a model.
 */
public interface ECSModel
{

    /**
     * @return An identifier for the model, e.g. <code>Aries2</code> (E6853)
     */
    String getModelId();

    /**
     * @return A readable name for the model, e.g. <code>Sony Xperia Z3+ Dual</code> (E6853)
     */
    String getName();

    /**
     * @return An identifier for the hardware variant that the model is associated to e.g. <code>E6853</code>
     */
    String getHardwareVariantId();

    /**
     * @return A list of aliases related to the model, e.g. <code>AriesA2</code>
     */
    List<String> getAliases();

    /**
     * @return the version of the model.
     */
    long getLastModified();

    /**
     * @return If the model is End Of Sale.
     */
    boolean isEos();

}
