/*
 * Builds a complete ECSProductContainer from one ProductInfoRepresentation by handing each of its
 * four lists to the matching factory and wrapping the results.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ProductInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.impl.representations.product.ProductContainerRepresenationImpl;

public class ProductContainerRepresentationFactory {

    public static ECSProductContainer create(ProductInfoRepresentation pProductInfoRepresentation,
                                                  String pLastModified){

        // Arguments are evaluated left to right, so products are converted first and a failure in
        // any later list aborts the whole container. The last-modified string comes from the
        // caller, not from the representation.
        return new ProductContainerRepresenationImpl(pLastModified,
                                                            ProductRepresentationFactory.create(pProductInfoRepresentation.getProducts()),
                                                            HardwareVariantFactory.create(pProductInfoRepresentation.getHwVariants()),
                                                            ModelRepresentationFactory.create(pProductInfoRepresentation.getModels()),
                                                            ModelIdentifierFactory.createModelIdentifiersInBatch(pProductInfoRepresentation
                                                                                                                        .getModelIdentifiers()));
    }
}
