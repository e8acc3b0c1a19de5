/*
 * Drives FxToolServiceImpl sessions against a virtual phone kept as files in the folder named by
 * FXTOOL_PHONE_DIR. In that folder, info.properties supplies boot and system identifiers,
 * ta/<partition>/<unit>.bin holds TA units and partitions/<name>.img holds partition images.
 * Before each test the folder is rebuilt, and results are checked both through the session API and
 * by reading the files back. The first test walks the normal read, write, flash, dump and close
 * path; the second checks which exception type and message each failure maps to, including a phone
 * that disappears mid-session.
 */
package com.velnenor.swup.client.fxtool.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.ma.client.api.exception.InvalidFxToolSessionException;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.BootIdentifier;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.SystemIdentifier;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * FxToolServiceImpl and its sessions on the native stand-in (stubs/fxtool), whose virtual phone is
 * the folder FXTOOL_PHONE_DIR that the build sets, as is jna.library.path.
 */
class FxToolSessionTest {

    /**
     * Path.of throws NullPointerException when the variable is unset, which fails class
     * initialisation and so every test here.
     */
    private static final Path PHONE = Path.of(System.getenv("FXTOOL_PHONE_DIR"));

    /**
     * The flag is set on the controller's singleton and stays set for the rest of the JVM. If the
     * field is renamed, getDeclaredField throws NoSuchFieldException and no test in the class
     * runs.
     */
    @BeforeAll
    static void libraryPathIsSet() throws Exception {
        // initialize() finds the library inside the OSGi bundle; here the build gives the path.
        Field vInitialized = FxToolNativeController.class.getDeclaredField("aIsInitialized");
        vInitialized.setAccessible(true);
        vInitialized.set(FxToolNativeController.getInstance(), true);
    }

    @BeforeEach
    void plugInPhone() throws IOException {
        // Reverse order visits files before the folders that hold them, so each folder is already
        // empty when delete reaches it; delete results are not checked.
        if (Files.exists(PHONE)) {
            try (Stream<Path> vFiles = Files.walk(PHONE)) {
                vFiles.sorted(Comparator.reverseOrder()).forEach(pFile -> pFile.toFile().delete());
            }
        }
        // The fixture holds TA unit 2210 in partition 2 with three bytes, and one partition image,
        // oem, with a single byte.
        Files.createDirectories(PHONE.resolve("ta/2"));
        Files.createDirectories(PHONE.resolve("partitions"));
        Files.writeString(PHONE.resolve("info.properties"),
                "boot.product=G8341\nboot.Device-id=ABC\nsystem.IMEI=3520000000001\n");
        Files.write(PHONE.resolve("ta/2/2210.bin"), new byte[] {1, 2, 3});
        Files.write(PHONE.resolve("partitions/oem.img"), new byte[] {9});
    }

    @Test
    void readsWritesAndFlashesTheVirtualPhone() throws Exception {
        FxToolSession vSession = new FxToolServiceImpl().startSession("USB1");
        // Only the boot.* entries appear, with the prefix stripped and the values quoted;
        // system.IMEI is reached only through getSystemIdentifierValue.
        assertEquals("product=\"G8341\";Device-id=\"ABC\";", vSession.getBootInfo());
        assertEquals("G8341", vSession.getBootIdentifierValue(BootIdentifier.PRODUCT).get());
        assertEquals("3520000000001", vSession.getSystemIdentifierValue(SystemIdentifier.IMEI, true).get());

        vSession.openTAPartition((byte) 2);
        assertArrayEquals(new byte[] {1, 2, 3}, vSession.readTAUnit(2210).getUnitData());
        vSession.writeTAUnit(new TAUnit(2212, new byte[] {7, 8}));
        vSession.closeTAPartition();
        assertArrayEquals(new byte[] {7, 8}, Files.readAllBytes(PHONE.resolve("ta/2/2212.bin")));

        // The image lies beside the phone folder, and flashing copies it into partitions/ under
        // its own file name, boot.img.
        Path vImage = PHONE.resolveSibling("boot.img");
        Files.write(vImage, new byte[] {4, 5, 6, 7});
        int vFlash = vSession.prepareFlash(vImage.toString());
        vSession.startFlash(vFlash);
        vSession.openStream("system");
        vSession.writeStream(new ByteArrayInputStream(new byte[] {1, 1}));
        vSession.closeStream();
        assertArrayEquals(new byte[] {4, 5, 6, 7}, Files.readAllBytes(PHONE.resolve("partitions/boot.img")));
        assertArrayEquals(new byte[] {1, 1}, Files.readAllBytes(PHONE.resolve("partitions/system.img")));
        // There is one name per .img file, in alphabetical order: boot and system from the flashes
        // above, plus oem from the fixture.
        assertEquals(List.of("boot", "oem", "system"), vSession.getPartitionInfoData((byte) 5));
        // The buffer is 16 bytes but only the one stored byte comes back, so the result is cut to
        // what was actually read.
        assertArrayEquals(new byte[] {9}, vSession.dumpFlashToBuffer("PARTITION=\"oem\";", 16));

        vSession.close();
        assertThrows(InvalidFxToolSessionException.class, () -> vSession.readTAUnit(2210));
    }

    @Test
    void failingCallsMapTheirErrorCodes() throws Exception {
        FxToolSession vSession = new FxToolServiceImpl().startSession("USB1");
        // TA reads need an open partition; without one, the call fails with the error name and its
        // hex code in the message.
        assertTrue(assertThrows(ProtocolException.class, () -> vSession.readTAUnit(2210)).getMessage()
                .contains("FXTOOL_ERROR_PROTOCOL_ERROR(0x101A)"));
        vSession.openTAPartition((byte) 2);
        assertThrows(RemoteErrorException.class, () -> vSession.readTAUnit(99));
        assertTrue(vSession.getLoaderLogs().get().contains("No TA unit 99 in partition 2"));
        IOException vOther = assertThrows(IOException.class, () -> vSession.prepareFlash("missing.img"));
        // assertThrows also accepts subclasses, so this line checks that the class is exactly
        // IOException.
        assertEquals(IOException.class, vOther.getClass());
        assertTrue(vOther.getMessage().contains("FXTOOL_ERROR_CUST_NO_FILE_ACCESS"));

        // Removing info.properties makes the phone look unplugged: the open session then fails at
        // the channel level, and a new session cannot start.
        Files.delete(PHONE.resolve("info.properties"));
        assertThrows(ChannelException.class, () -> vSession.readTAUnit(2210));
        assertThrows(IOException.class, () -> new FxToolServiceImpl().startSession("USB1"));
    }
}
