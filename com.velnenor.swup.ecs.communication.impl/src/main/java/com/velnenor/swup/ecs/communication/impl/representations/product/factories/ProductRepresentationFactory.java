/*
 * Converts server ProductRepresentation objects into ProductRepresenationImpl instances behind
 * ECSProduct, one at a time or as a list whose order matches the input.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ProductRepresentation;
import com.velnenor.swup.ecs.communication.api.product.ECSProduct;
import com.velnenor.swup.ecs.communication.impl.representations.product.ProductRepresenationImpl;

import java.util.ArrayList;
import java.util.List;

public class ProductRepresentationFactory {

    public static ECSProduct create(ProductRepresentation pProductRepresentation){
        // Copies the four fields directly; the last-modified value is unboxed in the
        // ProductRepresenationImpl constructor, so a null Long throws there.
        return new ProductRepresenationImpl(pProductRepresentation.getId(),
                                                   pProductRepresentation.getName(),
                                                   pProductRepresentation.getUpdatePlatformKey(),
                                                   pProductRepresentation.getLastModified());
    }

    public static List<ECSProduct> create(List<ProductRepresentation> pServerRepresentationList){
        // Each element goes through the single-item create; an empty input returns an empty
        // mutable list, and a null input throws NullPointerException.
        List<ECSProduct> vClientProductRepList = new ArrayList<>();
        for(ProductRepresentation vRepresentation : pServerRepresentationList){
            vClientProductRepList.add(create(vRepresentation));
        }
        return vClientProductRepList;
    }

}
