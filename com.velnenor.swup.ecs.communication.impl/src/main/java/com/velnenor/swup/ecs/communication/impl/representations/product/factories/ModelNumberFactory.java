package com.velnenor.swup.ecs.communication.impl.representations.product.factories;

import com.velnenor.cs.ess.dist.representation.product.v2.ModelNumberRepresentation;
import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.TAC8;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory used to create ModelNumber objects out of ModelNumberRepresentation objects
 */
public class ModelNumberFactory {
    /**
     * Creates ModelNumber objects out of ModelNumberRepresentation objects.
     *
     * @param modelNumberRepresentation a ModelNumberRepresentation object.
     * @return a ModelNumber object, or null if the type is not supported.
     */
    public static ModelNumber createModelNumber(ModelNumberRepresentation modelNumberRepresentation) {
        String number = modelNumberRepresentation.getNumber();
        // Switching on a null type throws NullPointerException, so every representation must carry
        // a type.
        switch (modelNumberRepresentation.getType()) {
            case TAC:
                return new TAC8(number);

            case MC:
                return new ManufacturerCode(number);
        }

        // Any type other than TAC or MC falls through to here and yields null.
        return null;
    }

    /**
     * Creates ModelNumber objects out of a List of ModelNumberRepresentation objects.
     *
     * @param modelNumberRepresentations List of modelNumberRepresentation objects
     * @return a list of the obtained model numbers.
     */
    public static List<ModelNumber> createModelNumbersInBatch(List<ModelNumberRepresentation> modelNumberRepresentations) {
        List<ModelNumber> modelNumbers = new ArrayList<>();

        // An empty input gives a new, empty, modifiable list.
        if (modelNumberRepresentations.isEmpty()) {
            return modelNumbers;
        }

        for (ModelNumberRepresentation numberRepresentation : modelNumberRepresentations) {
            // Unsupported types add a null entry rather than being skipped, so the result keeps
            // the input's size and order.
            modelNumbers.add(createModelNumber(numberRepresentation));
        }

        return modelNumbers;
    }
}
