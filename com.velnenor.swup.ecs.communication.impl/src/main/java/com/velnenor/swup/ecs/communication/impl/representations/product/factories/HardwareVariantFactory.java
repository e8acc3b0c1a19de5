/*
 * Converts server hardware variant representations into ECSHardwareVariant objects, one at a time
 * or as a list, handing the nested model identifiers to ModelIdentifierFactory.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.HwVariantRepresentation;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;
import com.velnenor.swup.ecs.communication.impl.representations.product.HardwareVariantRepresentationImpl;

import java.util.ArrayList;
import java.util.List;

public class HardwareVariantFactory {

    public static ECSHardwareVariant create(HwVariantRepresentation pHwVariantRepresentation){
        // Id, product id and timestamp are copied across as they are; the identifier list is
        // rebuilt item by item, so a null identifier list or an identifier with a null type makes
        // the whole variant fail.
        return new HardwareVariantRepresentationImpl(pHwVariantRepresentation.getHwVariantId(),
                                                           pHwVariantRepresentation.getProductId(),
                                                           ModelIdentifierFactory.createModelIdentifiersInBatch(pHwVariantRepresentation
                                                                                                                       .getModelIdentifiers()),
                                                           pHwVariantRepresentation.getLastModified());
    }

    public static List<ECSHardwareVariant> create(List<HwVariantRepresentation> pServerRepresentationList){
        // A fresh mutable ArrayList keeps input order; an empty input yields an empty list, and a
        // null input throws NullPointerException in the for loop.
        List<ECSHardwareVariant> vHardwareVariantRepresentations = new ArrayList<>();
        for(HwVariantRepresentation vRepresentation : pServerRepresentationList){
            vHardwareVariantRepresentations.add(create(vRepresentation));
        }
        return vHardwareVariantRepresentations;
    }


}
