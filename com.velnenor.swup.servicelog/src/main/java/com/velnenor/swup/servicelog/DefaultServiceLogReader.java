/*
 * Rebuilds a DefaultServiceLog from the first line of a stream: read takes one token delimited by
 * the platform line separator, parseRow splits it into entries, and parseEntry splits each entry
 * into name and value. Any lines after the first are not read.
 */
package com.velnenor.swup.servicelog;

import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogReadException;
import com.velnenor.swup.servicelog.api.ServiceLogReader;

import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * Default implementation of {@link ServiceLogReader}.
 * 
 * @see ServiceLogReader
 * 
 */
public class DefaultServiceLogReader implements ServiceLogReader {

    /**
     * {@inheritDoc}
     */
    public ServiceLog read(InputStream pSource) throws ServiceLogReadException {
        if (pSource == null) {
            throw new IllegalArgumentException("Source stream cannot be null");
        }

        // Closing the scanner in the finally block also closes pSource, so the caller's stream
        // cannot be used after read returns.
        Scanner vScanner = new Scanner(pSource);
        vScanner.useDelimiter(System.getProperty("line.separator"));

        try {
            // An empty stream has no token, so next throws and the exception is rethrown as
            // ServiceLogReadException.
            String vLogRow = vScanner.next();
            return parseRow(vLogRow);
        } catch (NoSuchElementException pEx) {
            throw new ServiceLogReadException("Failed to scan log source", pEx);
        } finally {
            vScanner.close();
        }
    }

    private DefaultServiceLog parseRow(String pRow) throws ServiceLogReadException {
        DefaultServiceLog vLog = new DefaultServiceLog();

        // The separator ", " trimmed is ",", so "A=1, B=2" gives "A=1" and " B=2", trimmed to
        // "B=2"; empty tokens between adjacent commas are skipped, and a value holding a comma is
        // split.
        StringTokenizer vEntryTokenizer = new StringTokenizer(pRow, vLog.getEntrySeparator().trim());
        while (vEntryTokenizer.hasMoreElements()) {
            String vNextEntry = vEntryTokenizer.nextToken().trim();
            // An entry whose name was already seen replaces the earlier one.
            vLog.add(parseEntry(vNextEntry));
        }

        return vLog;
    }

    private DefaultServiceLogEntry parseEntry(String pEntry) throws ServiceLogReadException {
        if (!pEntry.contains("=")) {
            throw new ServiceLogReadException("Format error, entry missing name value separator"
                    + " ('" + "=" + "'): " + pEntry);
        }

        Scanner vScanner = new Scanner(pEntry);
        // The name ends at the first "=" and the value is the rest, so "K=a=b" yields value "a=b".
        // "K=" has no value, and the resulting NoSuchElementException is wrapped by read.
        vScanner.useDelimiter("=");

        try {
            String vName = vScanner.next();
            vScanner.skip("=");
            vScanner.useDelimiter("\\z");
            String vValue = vScanner.next();
            return new DefaultServiceLogEntry(vName, vValue);
        } finally {
            vScanner.close();
        }
    }
}
