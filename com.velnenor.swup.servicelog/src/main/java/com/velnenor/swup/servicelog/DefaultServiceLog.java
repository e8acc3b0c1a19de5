package com.velnenor.swup.servicelog;

import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default service log.
 * 
 * @see ServiceLog
 * 
 */
public class DefaultServiceLog implements ServiceLog {

    /** Entry separator defined by this implementation. */
    public static final String ENTRY_SEPARATOR = ", ";

    /** Log entry key for record timestamp. */
    public static final String ENTRY_TIMESTAMP = "TIMESTAMP";

    /** Log entry key for device IMEI or equivalent. */
    public static final String ENTRY_IMEI = "IMEI";

    /** Log entry key for resultcode as reported by QBL back-end communication. */
    public static final String ENTRY_RESULTCODE = "RESULTCODE";

    /** Log entry key for user account identifier. */
    public static final String ENTRY_USER = "USER";

    /** Log entry key for QBL domain identifier. */
    public static final String ENTRY_DOMAINID = "DOMAINID";

    /** Log entry key for script identifier. */
    public static final String ENTRY_SCRIPTID = "SCRIPTID";

    /** Log entry key for service type. */
    public static final String ENTRY_SERVICETYPE = "SERVICETYPE";

    /** The date format used in log file. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * LinkedHashMap keeps insertion order. list(), entries(), the signature digest and the written
     * row all follow it, so the order of add calls decides both the output and the signed data.
     */
    private Map<String, ServiceLogEntry> aLogEntries = new LinkedHashMap<String, ServiceLogEntry>();

    /**
     * Adds the entry to this log and overwrite any previous entry with same name. However this method
     * will <b>not</b> do anything with entry value itself.
     * 
     * @param pEntry
     *            the entry to add
     */
    public boolean add(ServiceLogEntry pEntry) {
        if (pEntry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }

        // Entries are keyed by name. A later entry with the same name replaces the value but keeps
        // the position of the first insertion.
        aLogEntries.put(pEntry.getName(), pEntry);
        return true;
    }

    /**
     * Returns true if this log contains the given entry.
     * 
     * @param pEntry
     *            the entry to check
     * 
     * @return true if the entry is in the log, false otherwise
     */
    public boolean contains(ServiceLogEntry pEntry) {
        // Matches by name only, so an entry with the same name but a different value still counts
        // as contained. pEntry must not be null.
        if (aLogEntries.get(pEntry.getName()) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public ServiceLogEntry get(String pEntryName) {
        return aLogEntries.get(pEntryName);
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration<String> list() {
        // The enumeration walks the live key set. Adding entries while it is in use makes the next
        // step fail with ConcurrentModificationException.
        return Collections.enumeration(aLogEntries.keySet());
    }

    /**
     * Returns a enumeration of all {@link ServiceLogEntry} object in this servicelog.
     * 
     * @return all entries in a {@link ServiceLog}
     */
    public Enumeration<ServiceLogEntry> entries() {
        return Collections.enumeration(aLogEntries.values());
    }

    /**
     * {@inheritDoc}
     */
    public String getEntrySeparator() {
        return ENTRY_SEPARATOR;
    }

}
