/*
 * Serializes a ServiceLog as a flat XML document, with one child element per visible entry under a
 * UNIT root, and builds the matching file name. write first renders the whole document into a
 * UTF-8 temp file, then copies that file to the caller's stream and deletes it. Because of this,
 * the destination receives nothing if rendering stops partway. createFile and write share no
 * state.
 */
package com.velnenor.swup.servicelog.devicesession;

import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

public class DeviceSessionLogWriter implements ServiceLogWriter {

    private static final String TEMPFILE_PREFIX = "devicesessionlog";
    private static final String TEMPFILE_SUFFIX = ".tmp";

    private static final String ATTRIBUTE_ROOT = "UNIT";

    private static final String VALUE_NA = "NA";

    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Requires IMEI, TIMESTAMP and RESULT entries. A null IMEI falls back to N/A, and the later
     * slash removal turns it into NA. For IMEI 123, timestamp TS and result PASS the name is
     * SOMC_123_TS_PASS.xml.
     */
    public File createFile(ServiceLog pLog, String pPath) throws IOException {
        String vImei = (String) pLog.get(DeviceSessionLog.ENTRY_IMEI).getValue();
        String vSerialNumber = (vImei != null) ? vImei : "N/A";
        String vFileName = DeviceSessionLog.FILENAME_PREFIX + "_" + vSerialNumber + "_"
                + pLog.get(DeviceSessionLog.ENTRY_TIMESTAMP).getValue() + "_"
                + pLog.get(DeviceSessionLog.ENTRY_RESULT).getValue()
                + DeviceSessionLog.FILE_EXTENSION;
        // Removes every slash, whichever value contributed it, so no value can add a directory
        // level below pPath.
        vFileName = vFileName.replaceAll("/", "");
        File vLogFile = new File(pPath, vFileName);
        // An existing file is returned untouched; otherwise the parent directories and an empty
        // file are created.
        if (!vLogFile.exists()) {
            vLogFile.getParentFile().mkdirs();
            vLogFile.createNewFile();
        }
        return vLogFile;
    }

    public void write(ServiceLog pLog, OutputStream pDestination) throws IOException {
        if (pLog == null) {
            throw new IllegalArgumentException("Service log cannot be null");
        }
        if (pDestination == null) {
            throw new IllegalArgumentException("Output stream cannot be null");
        }
        OutputStreamWriter vLogFile = null;
        BufferedWriter vBufferWriter = null;
        // Created before the try, so a failure here leaves nothing to delete; once created,
        // finally removes it whether or not the copy succeeds.
        final File vTempFile = File.createTempFile(TEMPFILE_PREFIX, TEMPFILE_SUFFIX);
        try {
            vLogFile = new OutputStreamWriter(new FileOutputStream(vTempFile), "UTF-8");
            vBufferWriter = new BufferedWriter(vLogFile);
            vBufferWriter.write(DeviceSessionLogWriter.HEADER);
            vBufferWriter.newLine();
            // The root tag gets no trailing newline. Each entry starts its own line in
            // writeLogEntry, and the closing tag is preceded by a newline.
            vBufferWriter.write("<" + ATTRIBUTE_ROOT + ">");

            // Iterate through all data and write to stream
            Enumeration<ServiceLogEntry> vServiceLogEntries = pLog.entries();
            ServiceLogEntry vServiceLogEntry = null;
            while (vServiceLogEntries.hasMoreElements()) {
                vServiceLogEntry = vServiceLogEntries.nextElement();
                // Make sure that entry is visible.
                if (vServiceLogEntry.isVisible()) {
                    writeLogEntry(vServiceLogEntry.getName(), vServiceLogEntry.getValue(),
                            vBufferWriter);
                }
            }
            vBufferWriter.newLine();
            vBufferWriter.write("</" + ATTRIBUTE_ROOT + ">");
            vBufferWriter.newLine();
            vBufferWriter.flush();
            // Closing and nulling both writers before the copy ensures the temp file is complete
            // on disk and keeps finally from closing them again.
            vBufferWriter.close();
            vBufferWriter = null;
            vLogFile.close();
            vLogFile = null;
            StreamUtils.inputToOutput(new FileInputStream(vTempFile), pDestination, 500, true);
        } finally {
            // The writers are only non-null here if an exception interrupted rendering.
            // closeQuietly swallows close failures so they cannot replace that exception.
            closeQuietly(vBufferWriter);
            closeQuietly(vLogFile);
            vTempFile.delete();
        }
    }

    private static void closeQuietly(java.io.Closeable pCloseable) {
        if (pCloseable != null) {
            try {
                pCloseable.close();
            } catch (IOException e) {
                // The original exception is already propagating.
            }
        }
    }

    /**
     * A null value becomes NA, and other values are written via toString without further escaping,
     * leaving escaping to the entry. For example, name RESULT with value PASS gives a
     * four-space-indented <RESULT>PASS</RESULT> line.
     */
    private void writeLogEntry(String pEntry, Object pValue, BufferedWriter vBufferWriter)
            throws IOException {

        String vValue = VALUE_NA;
        if (pValue != null) {
            vValue = pValue.toString();
        }
        vBufferWriter.newLine();
        vBufferWriter.write("    <" + pEntry + ">" + vValue + "</" + pEntry + ">");

    }
}
