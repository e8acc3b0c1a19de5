package com.velnenor.swup.servicelog;

import com.velnenor.swup.servicelog.api.ServiceLogEntry;

/**
 * Default service log entry.
 * 
 * @see ServiceLogEntry
 * 
 */
public class DefaultServiceLogEntry implements ServiceLogEntry {

    /**
     * Name and value separator defined by default implementation in {@link DefaultServiceLog}.
     */
    private static final String NAME_VALUE_SEPARATOR = "=";

    private final String aName;
    private final String aValue;

    /**
     * Create a new entry.
     * 
     * @param pName
     *            the name used for this entry, must not be null
     * @param pValue
     *            the value for this entry, may be null
     */
    public DefaultServiceLogEntry(String pName, String pValue) {
        if (pName == null) {
            throw new IllegalArgumentException("Entry name cannot be null");
        }
        aName = pName;
        aValue = pValue;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return aName;
    }

    /**
     * {@inheritDoc}
     */
    public Object getValue() {
        return aValue;
    }

    /**
     * {@inheritDoc}
     */
    public String getNameValueSeparator() {
        return NAME_VALUE_SEPARATOR;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isVisible() {
        // Default entries are always written. SecServiceLogEntry can hide an entry.
        return true;
    }
}
