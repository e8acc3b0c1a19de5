/*
 * Maps server model identifier representations onto domain ModelIdentifier subtypes, choosing the
 * subtype from the representation's type and passing its value string through unchanged.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ModelIdentifierRepresentation;
import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.product.EOSModelName;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.TAC8;

import java.util.List;

public class ModelIdentifierFactory {

    public static ModelIdentifier createModelIdentifier(ModelIdentifierRepresentation pModelIdentifierRepresentation){
        String vValue = pModelIdentifierRepresentation.getValue();

        // The switch has no default branch, so it compiles only while these three cases cover
        // every type value; a null type throws NullPointerException. Example: type MC with value v
        // yields new ManufacturerCode(v).
        return switch(pModelIdentifierRepresentation.getType()){
            case TAC -> new TAC8(vValue);
            case MC -> new ManufacturerCode(vValue);
            case MODEL_NAME -> new EOSModelName(vValue);
        };
    }

    public static List<ModelIdentifier> createModelIdentifiersInBatch(List<ModelIdentifierRepresentation> pModelIdentifierRepresentation){
        // Stream.toList returns an unmodifiable list in input order.
        return pModelIdentifierRepresentation.stream()
                                             .map(ModelIdentifierFactory::createModelIdentifier)
                                             .toList();
    }
}
