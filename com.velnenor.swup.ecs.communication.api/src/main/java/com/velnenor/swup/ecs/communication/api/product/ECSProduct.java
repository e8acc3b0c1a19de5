package com.velnenor.swup.ecs.communication.api.product;

/**
 * A product as ESS lists it.
 */
public interface ECSProduct {

    /**
     * @return the id of the product.
     */
    String getId();

    /**
     * @return the name of the product.
     */
    String getName();

    /**
     * @return the key of the platform that updates the product.
     */
    String getUpdatePlatformKey();

    /**
     * @return when the product last changed, in milliseconds since the epoch.
     */
    long getLastModified();
}
