package com.velnenor.swup.servicelog.api;

import java.util.Enumeration;

/**
 * A service log: a set of named {@link ServiceLogEntry} objects that a {@link ServiceLogWriter}
 * writes out, a {@link ServiceLogSigner} signs and a {@link ServiceLogVerifier} checks.
 */
public interface ServiceLog {

    /**
     * Adds an entry to this log, replacing any earlier entry with the same name.
     *
     * @param pEntry
     *            the entry to add, must not be null
     * @return true if the entry was added
     */
    boolean add(ServiceLogEntry pEntry);

    /**
     * Returns the entry with the given name.
     *
     * @param pEntryName
     *            the name of the entry
     * @return the entry, or null if this log has no entry with that name
     */
    ServiceLogEntry get(String pEntryName);

    /**
     * Returns the names of all entries in this log.
     *
     * @return the entry names
     */
    Enumeration<String> list();

    /**
     * Returns all entries in this log.
     *
     * @return the entries
     */
    Enumeration<ServiceLogEntry> entries();

    /**
     * Returns the text written between two entries when the log is written as one row.
     *
     * @return the entry separator
     */
    String getEntrySeparator();
}
