/*
 * Tests TrackingStorageImpl over a temporary directory, building a new instance per case with only
 * the archivation flag changing. Construction alone removes outgoing, log and archive files older
 * than the retention days. Stored reports are pretty-printed JSON whose checksum is an HMAC-SHA1
 * over their compact form. Sent tracking is archived, archived plus a readable copy, or deleted,
 * depending on the flag. Helpers store reports, create back-dated files and list the archive
 * directory.
 */
package com.velnenor.swup.ecs.tracking.impl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.velnenor.swup.ecs.tracking.api.TrackingConfiguration;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Where tracking is kept, for how long, and what happens to it once sent. */
class TrackingStorageTest {

    @TempDir
    File aDir;

    /**
     * aDir is the storage root and 60 the retention in days.
     */
    private TrackingStorageImpl storage(String pArchivation) {
        return new TrackingStorageImpl(new TrackingConfiguration("127.0.0.1", 0, "https", 1000, 1, aDir, 60,
                pArchivation, "Test", "1.0"));
    }

    private File store(TrackingStorageImpl pStorage, String pUpdateId) {
        TrackingRepresentation vReport = new TrackingRepresentation();
        // Storing replaces this preset checksum with the HMAC, and the verifier below puts it back
        // before signing.
        vReport.setChecksum("Ti9B");
        vReport.getConnectedDeviceTracking().setUpdateId(pUpdateId);
        return pStorage.storeTrackingData(new GsonBuilder().setPrettyPrinting().create(), vReport);
    }

    private File file(String pPath, int pDaysOld) throws Exception {
        File vFile = new File(aDir, pPath);
        vFile.getParentFile().mkdirs();
        Files.writeString(vFile.toPath(), "x");
        // 24L makes the product long. Example: 61 days is 5,270,400,000 ms, which is more than an
        // int can hold, and it falls past the 60-day limit while 59 days stays inside.
        vFile.setLastModified(System.currentTimeMillis() - pDaysOld * 24L * 3600 * 1000);
        return vFile;
    }

    private List<String> archive() {
        String[] vNames = new File(aDir, "archive").list();
        // Null means the archive directory does not exist, which the dont.save checks rely on.
        // Sorting makes the comparisons independent of listing order.
        return vNames == null ? null : Arrays.stream(vNames).sorted().toList();
    }

    @Test
    void filesOlderThanTheStorageDaysGoAtSetup() throws Exception {
        File vOld = file("outgoing/old", 61);
        File vOldLog = file("logs/old.log", 61);
        File vOldArchived = file("archive/old", 61);
        File vKept = file("outgoing/new", 59);
        TrackingStorageImpl vStorage = storage("save");
        assertFalse(vOld.exists() || vOldLog.exists() || vOldArchived.exists());
        // Only the 59-day file survives setup, and the logs directory is left empty.
        assertEquals(List.of(vKept), vStorage.loadUnsentTrackingFiles());
        assertEquals(List.of(), vStorage.loadUnsentLogFiles());
    }

    @Test
    void sentTrackingIsArchivedOrDeletedByTheFlagAndSentLogsDeleted() throws Exception {
        // Upper-case SAVE archives just like save, so the flag is matched regardless of case.
        TrackingStorageImpl vSave = storage("SAVE");
        vSave.handleSentTrackingFile(store(vSave, "u1"));
        TrackingStorageImpl vReadable = storage("save.readable");
        vReadable.handleSentTrackingFile(store(vReadable, "u2"));
        // Each sent file is archived under its update id, and save.readable adds a second copy
        // with the .readable suffix.
        assertEquals(List.of("u1", "u2", "u2.readable"), archive());
        assertEquals(List.of(), vReadable.loadUnsentTrackingFiles());

        // an unknown flag means dont.save: the archive goes at setup, sent tracking is deleted
        TrackingStorageImpl vDontSave = storage("keep");
        assertEquals(null, archive());
        vDontSave.handleSentTrackingFile(store(vDontSave, "u3"));
        assertEquals(List.of(), vDontSave.loadUnsentTrackingFiles());
        assertEquals(null, archive());

        File vLog = file("logs/u3.log", 0);
        // The log is found by its file name under logs and not by the given path: elsewhere/u3.log
        // does not exist, yet logs/u3.log is deleted.
        vDontSave.handleSentLogFile(new File("elsewhere", "u3.log"));
        assertFalse(vLog.exists());
    }

    @Test
    void storedTrackingCarriesTheHmacOfItsCompactJson() throws Exception {
        String vStored = Files.readString(store(storage("dont.save"), "u1").toPath());
        String vChecksum = JsonParser.parseString(vStored).getAsJsonObject().get("checksum").getAsString();
        // a verifier puts the default back, drops all whitespace and signs with the shared key
        String vSigned = vStored.replace(vChecksum, "Ti9B").replaceAll("\\s", "");
        Mac vMac = Mac.getInstance("HmacSHA1");
        vMac.init(new SecretKeySpec("TRACKING_HMAC_KEY_PLACEHOLDER".getBytes(UTF_8), "HmacSHA1"));
        // The stored checksum must equal the Base64 of the HMAC-SHA1 digest over that compact
        // text.
        assertEquals(Base64.getEncoder().encodeToString(vMac.doFinal(vSigned.getBytes(UTF_8))), vChecksum);
        // The file on disk stays pretty-printed and keeps the hyphenated field name.
        assertTrue(vStored.contains("\"update-id\": \"u1\""));
    }
}
