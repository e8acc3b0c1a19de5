/*
 * Tests two device session log writers: the file name each builds from entry values and the exact
 * XML each writes. It covers escaping, a null value, entry order and indentation. Expected text
 * uses the platform line separator, since the writers end lines with it.
 */
package com.velnenor.swup.servicelog.devicesession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.servicelog.devicesession.att.ATTDeviceSessionLogEntry;
import com.velnenor.swup.servicelog.devicesession.att.ATTDeviceSessionLogWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceSessionLogTest {

    private static final String NL = System.lineSeparator();

    @Test
    void deviceSessionLogIsWrittenAsUnitXml(@TempDir Path pDir) throws Exception {
        DeviceSessionLog vLog = new DeviceSessionLog();
        // The null IMEI shows up as "NA" in both the file name and the element.
        vLog.add(new DeviceSessionLogEntry(DeviceSessionLog.ENTRY_IMEI, null));
        vLog.add(new DeviceSessionLogEntry(DeviceSessionLog.ENTRY_TIMESTAMP, "20240102030405"));
        vLog.add(new DeviceSessionLogEntry(DeviceSessionLog.ENTRY_RESULT, DeviceSessionLog.VALUE_RESULT_PASS));
        vLog.add(new DeviceSessionLogEntry(DeviceSessionLog.ENTRY_MODEL, "a<b&c"));

        DeviceSessionLogWriter vWriter = new DeviceSessionLogWriter();
        File vFile = vWriter.createFile(vLog, pDir.toString());
        // The name is SOMC_, then IMEI, timestamp and result joined by underscores:
        // SOMC_NA_20240102030405_PASS.xml. createFile also creates the empty file.
        assertEquals(pDir.resolve("SOMC_NA_20240102030405_PASS.xml").toFile(), vFile);
        assertTrue(vFile.isFile());

        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        vWriter.write(vLog, vOut);
        // Elements keep insertion order with four-space indents, and '<' and '&' in the model are
        // escaped.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL + "<UNIT>" + NL
                + "    <IMEI>NA</IMEI>" + NL
                + "    <TIMESTAMP>20240102030405</TIMESTAMP>" + NL
                + "    <RESULT>PASS</RESULT>" + NL
                + "    <MODEL>a&lt;b&amp;c</MODEL>" + NL
                + "</UNIT>" + NL, vOut.toString());
    }

    @Test
    void attLogIsWrittenAsReflashXml(@TempDir Path pDir) throws Exception {
        DeviceSessionLog vLog = new DeviceSessionLog();
        // The slash in the ESN is removed in the file name but kept in the XML.
        vLog.add(new ATTDeviceSessionLogEntry("ESN", "12/3"));
        vLog.add(new ATTDeviceSessionLogEntry("TIMESTAMP", "T"));
        vLog.add(new ATTDeviceSessionLogEntry("RESULT", null));

        ATTDeviceSessionLogWriter vWriter = new ATTDeviceSessionLogWriter();
        File vFile = vWriter.createFile(vLog, pDir.toString());
        // The name is built from the ESN without its slash and from the timestamp, and must still
        // come out this way when RESULT is null.
        assertEquals(pDir.resolve("SONYERICSSON_123_Tn.xml").toFile(), vFile);

        ByteArrayOutputStream vOut = new ByteArrayOutputStream();
        vWriter.write(vLog, vOut);
        // Here the null RESULT becomes an empty element, not "NA", and entries nest one level
        // deeper inside REFLASH and UNIT.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL + "<REFLASH>" + NL + "    <UNIT>" + NL
                + "        <ESN>12/3</ESN>" + NL
                + "        <TIMESTAMP>T</TIMESTAMP>" + NL
                + "        <RESULT></RESULT>" + NL
                + "    </UNIT>" + NL + "</REFLASH>" + NL, vOut.toString());
    }
}
