/*
 * Writes a service log as one text line of name=value pairs to a stream, and creates the target
 * file when it is missing. write walks the keys from list in order, looks up each entry, and joins
 * the visible ones with the log's separator.
 */
package com.velnenor.swup.servicelog;

import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;

/**
 * Default implementation of {@link ServiceLogWriter}.
 * 
 * @see ServiceLogWriter
 * 
 */
public class DefaultServiceLogWriter implements ServiceLogWriter {

    /**
     * {@inheritDoc}
     */
    public File createFile(ServiceLog pLog, String pPath) throws IOException {

        File vLogFile = new File(pPath);

        // An existing file is returned as is, and the log argument is not used. A bare name such
        // as "log.txt" has no parent, hence the null check.
        if (!vLogFile.exists()) {
            if (vLogFile.getParentFile() != null) {
                vLogFile.getParentFile().mkdirs();
            }
            vLogFile.createNewFile();
        }
        return vLogFile;
    }

    /**
     * {@inheritDoc}
     */
    public void write(ServiceLog pLog, OutputStream pDestination) throws IOException {

        if (pLog == null) {
            throw new IllegalArgumentException("Service log cannot be null");
        }
        if (pDestination == null) {
            throw new IllegalArgumentException("Output stream cannot be null");
        }

        Enumeration<?> vList = pLog.list();
        StringBuilder vStrBuilder = new StringBuilder();
        // Start with a new line
        vStrBuilder.append(System.getProperty("line.separator"));
        // vFirst puts the separator only between written entries: with A=1 visible, B hidden and
        // C=3 visible, the line is "A=1, C=3".
        boolean vFirst = true;

        while (vList.hasMoreElements()) {
            Object vKey = vList.nextElement();
            ServiceLogEntry vEntry = pLog.get(String.valueOf(vKey));
            if (vEntry != null && vEntry.isVisible()) {
                if (!vFirst) {
                    vStrBuilder.append(pLog.getEntrySeparator());
                }
                vFirst = false;
                vStrBuilder.append(String.valueOf(vEntry.getName()));
                vStrBuilder.append(String.valueOf(vEntry.getNameValueSeparator()));
                // A null value is written as the text "null".
                vStrBuilder.append(String.valueOf(vEntry.getValue()));
            }
        }

        // getBytes uses the platform default charset, and the destination is neither flushed nor
        // closed here.
        ByteBuffer vBuffer = ByteBuffer.wrap(vStrBuilder.toString().getBytes());

        pDestination.write(vBuffer.array());
    }

}
