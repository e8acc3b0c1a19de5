/*
 * Builds a product with metadata X1 and a model X1-D from classes loaded through the client API
 * bundle, so their types are the ones the OSGi service sees. It then asks the registered
 * ProductMetadataService for the product's instructions and the model's image. Both answers are
 * checked against the instruction text and the PNG file in the uiresources module's sources.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * com.velnenor.swup.ma.client.product.metadata.service answers for a product through the UIResourceService that com.velnenor.swup.ma.client.uiresources registers, whose JAXB reading
 * of UIResources.xml runs inside Equinox.
 */
class ProductMetadataServiceTest extends Equinox {

    @Test
    void answersForAProductFromTheUIResources() throws Exception {
        Bundle vApi = findBundle("com.velnenor.cs.client.api");
        Object vMetadata = vApi.loadClass("com.velnenor.cs.ma.client.api.product.ProductMetadata")
                .getConstructor(String.class).newInstance("X1");
        Class<?> vProductClass = vApi.loadClass("com.velnenor.cs.ma.client.api.product.Product");
        // The constructor is looked up by the runtime class of the metadata object, so Product
        // must declare a constructor taking exactly ProductMetadata.
        Object vProduct = vProductClass.getConstructor(vMetadata.getClass()).newInstance(vMetadata);
        Object vModel = vApi.loadClass("com.velnenor.cs.ma.client.api.product.Model")
                .getConstructor(String.class).newInstance("X1-D");
        Object vService = service("com.velnenor.cs.ma.client.api.ProductMetadataService");

        Map<?, ?> vInstructions = (Map<?, ?>) call(vService, "getInstructions", vProduct);
        // Only the first value of the map is compared; with more than one entry, which value comes
        // first depends on the map's iteration order.
        assertEquals(List.of("Turn off the X1, hold down the camera key and connect the USB cable."),
                vInstructions.values().iterator().next());
        // The relative path resolves from the product module's working directory, so the test must
        // run there.
        assertArrayEquals(Files.readAllBytes(Path.of("../com.velnenor.swup.ma.client.uiresources/src/main/resources/images/x1_dual.png")),
                (byte[]) call(vService, "getImageBytes", vProduct, vModel));
    }
}
