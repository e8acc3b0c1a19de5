/*
 * Serializes a ServiceLog as XML with a REFLASH root wrapping a UNIT body, writing entry elements
 * indented eight spaces. It also builds a file name from the ESN, TIMESTAMP and RESULT entries. As
 * in DeviceSessionLogWriter, write renders into a UTF-8 temp file and copies it to the caller's
 * stream only once complete, deleting the temp file in every case. Null values become empty
 * elements rather than NA.
 */
package com.velnenor.swup.servicelog.devicesession.att;

import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

public class ATTDeviceSessionLogWriter implements ServiceLogWriter {

    private static final String TEMPFILE_PREFIX = "attdevicesessionlog";
    private static final String TEMPFILE_SUFFIX = ".tmp";

    private static final String ATTRIBUTE_ROOT = "REFLASH";
    private static final String ATTRIBUTE_BODY = "UNIT";
    private static final String VALUE_NA = "";
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    public File createFile(ServiceLog pLog, String pPath) throws IOException {
        // Needs ESN, TIMESTAMP and RESULT entries. There is no underscore before the result, and
        // only the result's first character is used, so ESN 42, timestamp TS and result PASS give
        // a name ending 42_TSP.xml. An empty RESULT makes substring throw
        // StringIndexOutOfBoundsException.
        String vFileName = "SONYERICSSON_" + pLog.get("ESN").getValue()
                + "_" + pLog.get("TIMESTAMP").getValue()
                + String.valueOf(pLog.get("RESULT").getValue())
                        .substring(0, 1) + ".xml";
        // Removes slashes from any part so the file stays directly under pPath.
        vFileName = vFileName.replaceAll("/", "");
        File vLogFile = new File(pPath, vFileName);
        // An existing file is returned as is; otherwise the parent directories and an empty file
        // are created.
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
        FileWriter vLogFile = null;
        BufferedWriter vBufferWriter = null;
        // Created before the try, so there is nothing to delete if this call fails; after that,
        // the inner finally always deletes it.
        final File vTempFile = File.createTempFile(TEMPFILE_PREFIX, TEMPFILE_SUFFIX);
        try {
            // Explicit UTF-8 matches the encoding declared in HEADER instead of using the platform
            // default.
            vLogFile = new FileWriter(vTempFile, StandardCharsets.UTF_8);
            vBufferWriter = new BufferedWriter(vLogFile);
            vBufferWriter.write(ATTDeviceSessionLogWriter.HEADER);
            vBufferWriter.newLine();
            // The root sits on its own line and the body is indented four spaces. writeLogEntry
            // then starts each entry on a new line at eight spaces.
            vBufferWriter.write("<" + ATTRIBUTE_ROOT + ">");
            vBufferWriter.newLine();
            vBufferWriter.write("    <" + ATTRIBUTE_BODY + ">");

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
            vBufferWriter.write("    </" + ATTRIBUTE_BODY + ">");
            vBufferWriter.newLine();
            vBufferWriter.write("</" + ATTRIBUTE_ROOT + ">");
            vBufferWriter.newLine();
            vBufferWriter.flush();
            // Closed and nulled before the copy so the temp file is complete on disk and the outer
            // finally skips these writers.
            vBufferWriter.close();
            vBufferWriter = null;
            vLogFile.close();
            vLogFile = null;
            StreamUtils.inputToOutput(new FileInputStream(vTempFile), pDestination, 500, true);
        } finally {
            // The nested finally makes the delete run even if closing a writer throws.
            try {
                if (vBufferWriter != null) {
                    vBufferWriter.close();
                }
                if (vLogFile != null) {
                    vLogFile.close();
                }
            } finally {
                vTempFile.delete();
            }
        }
    }

    private void writeLogEntry(String pEntry, Object pValue, BufferedWriter vBufferWriter)
            throws IOException {

        // With an empty default, a null value yields an element with no content, for example
        // <ESN></ESN>.
        String vValue = VALUE_NA;
        if (pValue != null) {
            vValue = pValue.toString();
        }
        vBufferWriter.newLine();
        // The name becomes the tag unescaped and the value is written as is, so any escaping must
        // already be in the entry's value.
        vBufferWriter.write("        <" + pEntry + ">" + vValue + "</" + pEntry + ">");

    }
}
