package com.velnenor.swup.servicelog.sec;

import com.velnenor.swup.servicelog.DefaultServiceLogEntry;

/**
 * SEC service log entry.
 * 
 * 
 */
public class SecServiceLogEntry extends DefaultServiceLogEntry {

    /**
     * A hidden entry stays in the log, and so in the signature digest, but DefaultServiceLogWriter
     * does not write it.
     */
    private final boolean aVisible;

    /**
     * Create a new visible entry.
     * 
     * @param pName
     *            the name used for this entry, must not be null
     * @param pValue
     *            the value for this entry, may be null
     */
    public SecServiceLogEntry(String pName, String pValue) {
        // Same as the parent entry: always visible.
        super(pName, pValue);
        aVisible = true;
    }

    /**
     * Create a new entry.
     * 
     * @param pName
     *            the name used for this entry, must not be null
     * @param pValue
     *            the value for this entry, may be null
     * @param pVisible
     *            indicates whether this entry is supposed to be written when log is flushed or not
     */
    public SecServiceLogEntry(String pName, String pValue, boolean pVisible) {
        super(pName, pValue);
        aVisible = pVisible;
    }

    /**
     * Indicates if this entry is visible and supposed to be written to file or not.
     * 
     * @return true if this entry is to be written when the log is flushed, false inhibits this
     */
    public boolean isVisible() {
        return aVisible;
    }
}
