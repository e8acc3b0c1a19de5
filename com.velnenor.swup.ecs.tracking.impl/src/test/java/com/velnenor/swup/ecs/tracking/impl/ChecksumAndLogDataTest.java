/*
 * Tests ChecksumCalculator, which computes a keyed MAC checksum of report text and writes it back
 * into XML and JSON forms. Also tests LogDataCalculator, which turns the log data of a tracking
 * report into Base64 in a chosen charset and back.
 */
package com.velnenor.swup.ecs.tracking.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.LogRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.LogsRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;
import com.velnenor.swup.ecs.tracking.impl.LogDataCalculator.CharsetsEnum;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChecksumAndLogDataTest {

    @Test
    void checksumIgnoresWhitespaceAndXmlChecksumsAndIsWrittenIntoBothForms() {
        // 28 characters is the length of padded Base64 for the 20-byte HmacSHA1 output: ceil(20/3)
        // = 7 groups of 4.
        ChecksumCalculator vCalculator = new ChecksumCalculator("HmacSHA1", "key");
        String vChecksum = vCalculator.calculateChecksum("<a>1</a>");
        assertEquals(28, vChecksum.length());
        // Spaces, a newline and an existing checksum element leave the result unchanged, so a
        // report can be checksummed again after its checksum was written into it.
        assertEquals(vChecksum, vCalculator.calculateChecksum("<a> 1\n</a><checksum>old</checksum>"));
        assertNotEquals(vChecksum, vCalculator.calculateChecksum("<a>2</a>"));
        // the JSON form is only found with one space after the colon, as pretty printing writes it
        assertEquals("<checksum>S</checksum>{\"checksum\": \"S\"}{\"checksum\":\"x\"}",
                vCalculator.updateChecksum("<checksum></checksum>{\"checksum\": \"x\"}{\"checksum\":\"x\"}", "S"));
        // An unknown MAC algorithm name ends in the unchecked IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new ChecksumCalculator("NoSuchMac", "key").calculateChecksum(""));
    }

    @Test
    void logDataIsBase64InTheGivenCharsetAndDecodesBack() {
        assertEquals("YWI=", LogDataCalculator.encodeDataToBase64("ab", CharsetsEnum.UTF8));
        LogRepresentation vLog = new LogRepresentation();
        vLog.setData("åäö log");
        LogRepresentation vEmpty = new LogRepresentation();
        vEmpty.setData("");
        TrackingRepresentation vReport = new TrackingRepresentation();
        LogsRepresentation vLogs = vReport.getConnectedDeviceTracking().getExecutionInfo().getLogs();
        // The three logs cover text with non-ASCII letters, an empty string and data that was
        // never set, which is null.
        vLogs.setLogs(new ArrayList<>(List.of(vLog, vEmpty, new LogRepresentation())));

        LogDataCalculator.encodeListToBase64(vLogs, CharsetsEnum.UTF16);
        assertEquals("/v8A5QDkAPYAIABsAG8AZw==", vLog.getData());
        // Decoding works on the whole report in place: the empty log stays empty and the null log
        // stays null, so neither form turns into the other.
        LogDataCalculator.decodeDataFromBase64(vReport, CharsetsEnum.UTF16);
        assertEquals("åäö log", vLog.getData());
        assertEquals("", vEmpty.getData());
        assertNull(vLogs.getLogs().get(2).getData());
        // "!!" is not valid Base64, so the String overload throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> LogDataCalculator.decodeDataFromBase64("!!", CharsetsEnum.UTF8));
    }
}
