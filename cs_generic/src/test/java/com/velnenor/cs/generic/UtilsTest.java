/*
 * Exercises the generic helpers one area per test: hex encoding and sub-arrays, stream copying and
 * filling, OS detection from the os.name property, size formatting, binding resource-bundle texts
 * to static fields, service lookup outside an OSGi framework, and progress accounting. PRESENT and
 * ABSENT are written by the binder test, while FIXED, being final, is expected to keep its value.
 */
package com.velnenor.cs.generic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.generic.bind.MessageBinder;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.file.FileUtils;
import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.BasicProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ListResourceBundle;

import org.junit.jupiter.api.Test;

public class UtilsTest {

    /** Bound by the binder test. */
    public static String PRESENT;
    /** Bound by the binder test. */
    public static String ABSENT;
    /** Left alone by the binder. */
    public static final String FIXED = "fixed";

    @Test
    void hexRoundTripAndSubArray() {
        // Encoding gives lower case, decoding accepts upper case, and an odd-length string such as
        // abc is refused.
        assertEquals("00ff10", ByteUtils.encodeHex(new byte[] {0, -1, 16}));
        assertArrayEquals(new byte[] {0, -1, 16}, ByteUtils.decodeHex("00FF10"));
        assertThrows(IllegalArgumentException.class, () -> ByteUtils.decodeHex("abc"));
        // Offset 3 and length 2 of {1, 2, 3, 4, 5} give {4, 5}.
        assertArrayEquals(new byte[] {4, 5}, ByteUtils.getSubByteArray(new byte[] {1, 2, 3, 4, 5}, 3, 2));
    }

    @Test
    void inputToOutputCopiesPastBufferSizeAndCloses() throws IOException {
        boolean[] vClosed = new boolean[2];
        // 1234 bytes through a 500-byte buffer take three reads (500, 500, 234); the marked last
        // byte shows that the tail was copied.
        byte[] vData = new byte[1234];
        vData[1233] = 7;
        InputStream vIn = new ByteArrayInputStream(vData) {
            @Override
            public void close() {
                vClosed[0] = true;
            }
        };
        ByteArrayOutputStream vOut = new ByteArrayOutputStream() {
            @Override
            public void close() {
                vClosed[1] = true;
            }
        };
        StreamUtils.inputToOutput(vIn, vOut, 500, true);
        assertArrayEquals(vData, vOut.toByteArray());
        assertTrue(vClosed[0] && vClosed[1]);
    }

    @Test
    void fillArrayReadsAcrossShortReadsUntilFullOrEnd() throws IOException {
        InputStream vTrickle = new FilterInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5})) {
            @Override
            public int read(byte[] pBuffer, int pOffset, int pLength) throws IOException {
                // Hands out at most one byte per read, so fillArray has to loop over short reads.
                return super.read(pBuffer, pOffset, Math.min(1, pLength));
            }
        };
        byte[] vBuffer = new byte[3];
        assertEquals(3, StreamUtils.fillArray(vTrickle, vBuffer));
        // The second call gets only 4 and 5 before the end of the stream; index 2 keeps the 3 from
        // the first fill.
        assertEquals(2, StreamUtils.fillArray(vTrickle, vBuffer));
        assertArrayEquals(new byte[] {4, 5, 3}, vBuffer);
        // Once the stream has already ended the result is 0, not -1.
        assertEquals(0, StreamUtils.fillArray(vTrickle, vBuffer));
    }

    @Test
    void osToolsRefusesUnsupportedSystem() throws Exception {
        // os.name is JVM-wide state, so it is restored in finally for the tests that follow.
        String vOld = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Plan 9");
            assertThrows(UnsupportedOsException.class, OsTools::getInstance);
            System.setProperty("os.name", "Mac OS X");
            assertTrue(OsTools.getInstance().isMacOS());
            System.setProperty("os.name", "Windows 11");
            assertFalse(OsTools.getInstance().isMacOS());
            assertEquals("Windows 11", OsTools.getInstance().getOSInfo()[0]);
        } finally {
            System.setProperty("os.name", vOld);
        }
    }

    @Test
    void formatSizeChoosesUnit() {
        assertEquals("1023 B", FileUtils.formatSize(1023));
        // 1536 is 1.5 × 1024, and 2L << 30 is 2 × 2^30 bytes, giving 2.0 GB.
        assertEquals("1.5 KB", FileUtils.formatSize(1536));
        assertEquals("2.0 GB", FileUtils.formatSize(2L << 30));
    }

    @Test
    void binderFillsStaticStringsAndMarksMissingKeys() {
        new MessageBinder().bind(UtilsTest.class, new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return new Object[][] {{"PRESENT", "text"}, {"FIXED", "other"}};
            }
        });
        assertEquals("text", PRESENT);
        // A key missing from the bundle gets its field name between exclamation marks.
        assertEquals("!ABSENT!", ABSENT);
        // FIXED is final, so the bundle's other value does not replace it.
        assertEquals("fixed", FIXED);
    }

    @Test
    void lookupOutsideOsgiFindsNothing() {
        // In a plain JUnit run UtilsTest is loaded by no OSGi bundle, so there is no context: null
        // for the single lookup and an empty list for the multiple one.
        assertNull(LookupServices.getServiceFromBundle(UtilsTest.class, Runnable.class));
        assertTrue(LookupServices.getServiceListFromBundles(UtilsTest.class, Runnable.class).isEmpty());
    }

    @Test
    void workRemainingAddsToWorkDone() {
        BasicProgressMonitor vMonitor = new BasicProgressMonitor();
        vMonitor.beginTask("task", 10, true);
        vMonitor.worked(4);
        // With 4 of 10 units done, 20 remaining resets the total to 4 + 20 = 24.
        vMonitor.setWorkRemaining(20);
        assertEquals(24, vMonitor.getTotalWork());
        vMonitor.setWorkRemaining(ProgressMonitor.UNKNOWN_STATUS);
        // Passing UNKNOWN_STATUS as the remaining work makes the total unknown as well.
        assertEquals(ProgressMonitor.UNKNOWN_STATUS, vMonitor.getTotalWork());
    }
}
