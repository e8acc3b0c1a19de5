/*
 * Holds one product's id, name, update platform key and timestamp as final fields behind
 * ECSProduct, returning each unchanged from its getter.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.swup.ecs.communication.api.product.ECSProduct;

public class ProductRepresenationImpl implements ECSProduct {

    private final String aId;
    private final String aName;
    private final String aUpdatePlatformKey;
    private final long   aLastModified;

    public ProductRepresenationImpl(String pId,
                                           String pName,
                                           String pUpdatePlatformKey,
                                           Long pLastModified){
        aId = pId;
        aName = pName;
        aUpdatePlatformKey = pUpdatePlatformKey;
        // Unboxes the Long into the primitive field, so a null last-modified value throws
        // NullPointerException here instead of being stored.
        aLastModified = pLastModified;
    }

    @Override
    public String getId(){
        return aId;
    }

    @Override
    public String getName(){
        return aName;
    }

    @Override
    public String getUpdatePlatformKey(){
        return aUpdatePlatformKey;
    }

    @Override
    public long getLastModified(){
        return aLastModified;
    }
}
