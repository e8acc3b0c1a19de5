package com.velnenor.swup.servicelog.sec;

import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.swup.servicelog.DefaultServiceLog;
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
import java.io.Writer;

/**
 * Writes a fixed XML layout with an UnlockStation element and a Device element. Every entry looked
 * up in write must be present in the log, or get(...).getValue() throws NullPointerException.
 */
public class SecServiceLogWriter implements ServiceLogWriter {

    private static final String TEMPFILE_PREFIX = "secservicelog";
    private static final String TEMPFILE_SUFFIX = ".tmp";

    private static final String ATTRIBUTE_ROOT = "UnlockResults";
    private static final String ATTRIBUTE_BODY_STATION = "UnlockStation";
    private static final String ATTRIBUTE_BODY_DEVICE = "Device";

    private static final String VALUE_NA = "";

    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Creates the file which will later be filled with the service log entries.
     * 
     * @param pLog
     *            the filled service log
     * @param pPath
     *            the path where the service log file is stored
     * 
     * @return the file where the service log entries are written
     * @throws IOException
     *             errors during file creation
     */
    public File createFile(ServiceLog pLog, String pPath) throws IOException {

        // A missing IMEI gives an empty serial in the file name. TIMESTAMP_FILE, however, must be
        // present.
        ServiceLogEntry vSerialNumberEntry = pLog.get(DefaultServiceLog.ENTRY_IMEI);
        String vSerialNumber = vSerialNumberEntry != null ? (String) pLog.get(DefaultServiceLog.ENTRY_IMEI)
                .getValue() : VALUE_NA;

        // the filename - not default
        String vFileName = DefaultServiceLog.ENTRY_IMEI + "_" + vSerialNumber + "_"
                + pLog.get("TIMESTAMP_FILE").getValue() + ".xml";
        // Removes "/" so the file name cannot create subdirectories, for example IMEI "123" and
        // TIMESTAMP_FILE "a/b" give "IMEI_123_ab.xml". Other characters are kept.
        vFileName = vFileName.replaceAll("/", "");

        File vLogFile = new File(pPath, vFileName);

        if (!vLogFile.exists()) {
            vLogFile.getParentFile().mkdirs();
            vLogFile.createNewFile();
        }

        return vLogFile;
    }

    /**
     * Write the content of the provided log to the provided output stream as XML.
     * 
     * @param pLog
     *            the log to write
     * @param pDestination
     *            the stream used to write the log to, must not be null
     * 
     * @throws IOException
     *             if any IO error occurs
     * 
     * @throws IllegalArgumentException
     *             if either of the input parameters are null
     */
    public void write(ServiceLog pLog, OutputStream pDestination) throws IOException {

        if (pLog == null) {
            throw new IllegalArgumentException("Service log cannot be null");
        }
        if (pDestination == null) {
            throw new IllegalArgumentException("Output stream cannot be null");
        }

        Writer vLogFile = null;
        BufferedWriter vBufferWriter = null;

        // The document is built in a temporary file and copied to the destination only after it is
        // complete.
        File vTempFile = File.createTempFile(TEMPFILE_PREFIX, TEMPFILE_SUFFIX);
        try {
            vLogFile = new OutputStreamWriter(new FileOutputStream(vTempFile), "UTF-8");
            vBufferWriter = new BufferedWriter(vLogFile);

            vBufferWriter.write(HEADER);
            vBufferWriter.newLine();

            // Start root
            vBufferWriter.write("<" + ATTRIBUTE_ROOT + ">");
            vBufferWriter.newLine();

            // Start UnlockStation element
            vBufferWriter.write("    <" + ATTRIBUTE_BODY_STATION + ">");
            // Lookups are case-sensitive. "Timestamp" here is a different key from
            // DefaultServiceLog.ENTRY_TIMESTAMP ("TIMESTAMP").
            writeLogEntry("Timestamp", pLog.get("Timestamp").getValue(), vBufferWriter);
            writeLogEntry("StationID", pLog.get("StationID").getValue(), vBufferWriter);
            writeLogEntry("UserID", pLog.get("UserID").getValue(), vBufferWriter);

            vBufferWriter.newLine();
            vBufferWriter.write("    </" + ATTRIBUTE_BODY_STATION + ">");
            vBufferWriter.newLine();

            // Start Device element
            vBufferWriter.write("    <" + ATTRIBUTE_BODY_DEVICE + ">");
            writeLogEntry("OEM", pLog.get("OEM").getValue(), vBufferWriter);

            // Unlike createFile, this requires an IMEI entry to be present.
            writeLogEntry(DefaultServiceLog.ENTRY_IMEI, pLog.get(DefaultServiceLog.ENTRY_IMEI).getValue(),
                    vBufferWriter);
            writeLogEntry("OSPlatform", pLog.get("OSPlatform").getValue(), vBufferWriter);
            writeLogEntry("OSVersion", pLog.get("OSVersion").getValue(), vBufferWriter);
            writeLogEntry("Outcome", pLog.get("Outcome").getValue(), vBufferWriter);

            vBufferWriter.newLine();
            vBufferWriter.write("    </" + ATTRIBUTE_BODY_DEVICE + ">");
            vBufferWriter.newLine();

            // End root
            vBufferWriter.write("</" + ATTRIBUTE_ROOT + ">");
            vBufferWriter.newLine();

            // Flush and close before copying, so the temporary file holds the full document.
            vBufferWriter.flush();

            vBufferWriter.close();
            vBufferWriter = null;

            vLogFile.close();
            vLogFile = null;

            StreamUtils.inputToOutput(new FileInputStream(vTempFile), pDestination, 500, true);
        } finally {
            try {
                if (vBufferWriter != null) {
                    vBufferWriter.close();
                } else if (vLogFile != null) {
                    vLogFile.close();
                }
            } finally {
                vTempFile.delete();
            }
        }

    }

    /**
     * Method for writing an entry in the service log.
     * 
     * @param pEntry
     *            the entry / node in the XML file
     * @param pValue
     *            the provided values
     * @param vBufferWriter
     *            the writer
     * @throws IOException
     *             error writing
     */
    private void writeLogEntry(String pEntry, Object pValue, BufferedWriter vBufferWriter) throws IOException {

        // A null value is written as an empty element.
        String vValue = VALUE_NA;

        // "&" is replaced first so the entities added for "<" and ">" are not escaped twice, for
        // example "a<b&c" becomes "a&lt;b&amp;c". Element names are not escaped.
        if (pValue != null) {
            // Escape XML markup characters in the value
            vValue = pValue.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        // The parent's opening tag has no line break after it, so this newLine starts each child
        // element on its own line.
        vBufferWriter.newLine();
        vBufferWriter.write("        <" + pEntry + ">" + vValue + "</" + pEntry + ">");

    }
}
