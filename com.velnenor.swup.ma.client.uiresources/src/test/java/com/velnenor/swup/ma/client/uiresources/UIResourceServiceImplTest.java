/*
 * Checks that UIResourceServiceImpl reads the product data in UIResources.xml from the class path:
 * market names, connect instructions with their fallback to the product type, and device images
 * with their chain of fallbacks. Each image is compared byte for byte with the same file read
 * straight from the class path's images folder.
 */
package com.velnenor.swup.ma.client.uiresources;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.velnenor.cs.ma.client.api.InstructionState;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The service reads the shipped UIResources.xml and its images from the class path.
 */
class UIResourceServiceImplTest {

    /**
     * One service serves all three tests; none of them changes it.
     */
    private final UIResourceServiceImpl aService = new UIResourceServiceImpl(null);

    @Test
    void marketNamesInstructionsAndDeviceImageComeFromTheFile() throws Exception {
        // X1 has two market names in the file.
        assertEquals(2, aService.getMarketNames("X1").size());
        assertEquals(Map.of(InstructionState.CONNECT,
                List.of("Turn off the X1, hold down the camera key and connect the USB cable.")),
                aService.getInstructionsFromProdId("X1"));
        // Model X1-D has an image of its own, so it wins over the product's x1.png.
        assertArrayEquals(image("x1_dual.png"), aService.getImageResourceFromProductIdAndModel("X1", "X1-D", true));
    }

    @Test
    void productsWithoutInstructionsGetThoseOfTheirTypeInSortOrder() {
        // X2 has no instructions of its own, so it gets those of its type, in sort order.
        assertEquals(List.of("Turn off the phone.", "Hold down the volume down key and connect the USB cable."),
                aService.getInstructionsFromProdId("X2").get(InstructionState.CONNECT));
        assertEquals(List.of("Keep the tablet connected."),
                aService.getInstructionsFromProdId("T1").get(InstructionState.CONNECTED));
    }

    @Test
    void imagesFallBackFromModelToProductToTypeDefault() throws Exception {
        assertArrayEquals(image("x1.png"), aService.getImageResourceFromProductIdAndModel("X1", "Velnenor X1", true));
        assertArrayEquals(image("default_tablet.png"), aService.getImageResourceFromProductIdAndModel("T1", "T1-X", true));
        assertArrayEquals(image("default_phone.png"), aService.getImageResourceFromProductIdAndModel("NONE", null, true));
        // The same lookup as above, but with false: the type's default image is not used, and
        // nothing is returned.
        assertNull(aService.getImageResourceFromProductIdAndModel("T1", "T1-X", false));
        assertArrayEquals(image("t1.png"), aService.getDeviceImageFromModelName("Velnenor Tab 1"));
        assertArrayEquals(image("default_phone.png"), aService.getDeviceImageFromModelName("Unknown"));
    }

    /**
     * Reads the whole file so that the service's bytes can be compared with it exactly.
     */
    private static byte[] image(String pName) throws Exception {
        try (InputStream vIn = UIResourceServiceImplTest.class.getClassLoader().getResourceAsStream("images/" + pName)) {
            return vIn.readAllBytes();
        }
    }
}
