/*
 * Calls DHCP's private handleOptions through reflection on byte sequences built by hand, and reads
 * its private overload flags the same way. Each case checks the returned URL, or null when the
 * options carry none.
 */
package com.velnenor.swup.network.proxy.win32;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.EOFException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * DHCP sends to 255.255.255.255:67 from port 68, fixed in the code, so only its option parsing is tested.
 */
class DHCPTest {

    private final DHCP aDhcp = new DHCP();

    /**
     * Each int is cut to a byte, so values above 127 such as 252 and 255 fit.
     */
    private String options(int... pBytes) throws Exception {
        byte[] vBuffer = new byte[pBytes.length];
        for (int vI = 0; vI < pBytes.length; vI++) {
            vBuffer[vI] = (byte) pBytes[vI];
        }
        Method vMethod = DHCP.class.getDeclaredMethod("handleOptions", byte[].class, int.class);
        vMethod.setAccessible(true);
        // A failure inside handleOptions arrives wrapped in InvocationTargetException.
        return (String) vMethod.invoke(aDhcp, vBuffer, vBuffer.length);
    }

    private boolean flag(String pName) throws Exception {
        Field vField = DHCP.class.getDeclaredField(pName);
        vField.setAccessible(true);
        return vField.getBoolean(aDhcp);
    }

    @Test
    void wpadOptionGivesThePacUrl() throws Exception {
        byte[] vUrl = "http://127.0.0.1/wpad.dat".getBytes(StandardCharsets.US_ASCII);
        int[] vPacket = new int[vUrl.length + 9];
        // The option with the URL declares the URL's length plus 2. The expected result is the URL
        // alone, so the trailing bytes are not part of it.
        int[] vHead = {53, 1, 5, 252, vUrl.length + 2};
        System.arraycopy(vHead, 0, vPacket, 0, vHead.length);
        for (int vI = 0; vI < vUrl.length; vI++) {
            vPacket[vHead.length + vI] = vUrl[vI];
        }
        vPacket[vPacket.length - 2] = 'x'; // after the NUL: cut off
        vPacket[vPacket.length - 1] = 255;
        assertEquals("http://127.0.0.1/wpad.dat", options(vPacket));
    }

    @Test
    void endOverloadAndTruncation() throws Exception {
        // Parsing stops at 255, so the option after it is never read.
        assertNull(options(255, 252, 1, 'a'));
        assertNull(options(52, 2, 1, 1, 252, 1, 'a'));
        // Overload value 2 sets only the sname flag; value 3 sets both flags. Neither sequence
        // gives a URL.
        assertNull(options(52, 1, 2, 255));
        assertEquals(false, flag("aFileFieldContainsOptions"));
        assertEquals(true, flag("aSnameFieldContainsOptions"));
        assertNull(options(52, 1, 3, 255));
        assertEquals(true, flag("aFileFieldContainsOptions"));
        assertEquals(true, flag("aSnameFieldContainsOptions"));
        // data that ends without the end option is an error
        assertEquals(EOFException.class,
                assertThrows(InvocationTargetException.class, () -> options(53, 1)).getCause().getClass());
    }
}
