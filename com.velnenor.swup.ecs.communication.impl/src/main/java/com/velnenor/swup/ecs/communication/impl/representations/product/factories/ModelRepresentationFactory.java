/*
 * Converts server ModelRepresentation objects into ModelRepresentationImpl instances exposed as
 * ECSModel, either one at a time or a whole list in input order.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ModelRepresentation;
import com.velnenor.swup.ecs.communication.api.product.ECSModel;
import com.velnenor.swup.ecs.communication.impl.representations.product.ModelRepresentationImpl;

import java.util.ArrayList;
import java.util.List;

public final class ModelRepresentationFactory {

    /**
     * Private so the class is used only through its static methods.
     */
    private ModelRepresentationFactory(){
    }

    public static ECSModel create(ModelRepresentation pModelRepresentation){
        // If the last-modified value arrives as a null Long, the ModelRepresentationImpl
        // constructor throws when unboxing it; the alias list is passed on as the same object.
        return new ModelRepresentationImpl(pModelRepresentation.getModelId(),
                                                 pModelRepresentation.getName(),
                                                 pModelRepresentation.getHwVariantId(),
                                                 pModelRepresentation.getAliases(),
                                                 pModelRepresentation.getLastModified(),
                                                 pModelRepresentation.isEos());
    }

    public static List<ECSModel> create(List<ModelRepresentation> pServerRepresentation){
        // An empty input list gives an empty mutable list; a null one throws in the loop.
        List<ECSModel> vModelRepList = new ArrayList<>();
        for(ModelRepresentation vRepresentation : pServerRepresentation){
            vModelRepList.add(create(vRepresentation));
        }
        return vModelRepList;
    }
}
