/*
 * Holds one device session log as an insertion-ordered map from entry name to entry. A later add
 * with a name already present replaces that entry but keeps the first insertion position. The
 * public constants give the entry names, fixed result values, timestamp pattern and file name
 * parts shared with the writers. DeviceSessionLogWriter looks up the IMEI, TIMESTAMP and RESULT
 * entries to name the file, then walks entries() to emit one XML element per entry in this order.
 */
package com.velnenor.swup.servicelog.devicesession;

import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceSessionLog implements ServiceLog {

    /**
     * Each name is written verbatim as an XML element name by the writers, so it must be a valid
     * tag name.
     */
    public static final String ENTRY_VENDOR = "VENDOR";
    public static final String ENTRY_APPLICATION = "APPLICATION";
    public static final String ENTRY_TIMESTAMP = "TIMESTAMP";
    public static final String ENTRY_IMEI = "IMEI";
    public static final String ENTRY_RESULT = "RESULT";
    public static final String ENTRY_DOMAIN_ID = "DOMAIN_ID";
    public static final String ENTRY_SERVICE_ID = "SERVICE_ID";
    public static final String ENTRY_USER_ID = "USER_ID";
    public static final String ENTRY_SERVICE_TYPE = "SERVICE_TYPE";
    public static final String ENTRY_APPSW_BEFORE = "APPSW_BEFORE";
    public static final String ENTRY_APPSW_TARGET = "APPSW_TARGET";
    public static final String ENTRY_APPSW_AFTER = "APPSW_AFTER";
    public static final String ENTRY_CDF_BEFORE = "CDF_BEFORE";
    public static final String ENTRY_CDF_TARGET = "CDF_TARGET";
    public static final String ENTRY_CDF_AFTER = "CDF_AFTER";
    public static final String ENTRY_MODEL = "MODEL";
    public static final String ENTRY_MSN = "MSN";
    public static final String ENTRY_SALES_ITEM = "SALES_ITEM";    
    public static final String ENTRY_USB_PORT = "USB_PORT";
    public static final String ENTRY_DEVICE_ACTIVATED = "DEVICE_ACTIVATED";

    public static final String VALUE_APPLICATION = "Emma";
    public static final String VALUE_VENDOR = "Sony Mobile";

    /**
     * Possible values for the RESULT entry; the result also becomes the last part of the file
     * name.
     */
    public static final String VALUE_RESULT_PASS = "PASS";
    public static final String VALUE_RESULT_FAIL = "FAIL";
    public static final String VALUE_RESULT_YES = "YES";
    public static final String VALUE_RESULT_NO = "NO";

    public static final String VALUE_NA = "NA";

    /**
     * In Java date pattern letters this gives fourteen digits, from year down to second, with no
     * separators.
     */
    public static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * DeviceSessionLogWriter.createFile joins this prefix, the IMEI, the timestamp and the result
     * with underscores, then appends FILE_EXTENSION.
     */
    public static final String FILENAME_PREFIX = "SOMC";
    public static final String FILE_EXTENSION = ".xml";

    // <entry name, entry>
    private Map<String, ServiceLogEntry> aLogEntries = new LinkedHashMap<String, ServiceLogEntry>();

    /**
     * Keyed by getName(), so a duplicate name overwrites the value without moving the entry, and
     * the method always returns true.
     */
    public boolean add(ServiceLogEntry pEntry) {
        if (pEntry == null) {
            throw new IllegalArgumentException("Entry cannot be null");
        }
        this.aLogEntries.put(pEntry.getName(), pEntry);
        return true;
    }

    /**
     * Matches by name only: another entry with the same name but a different value still counts as
     * contained. Since add rejects null entries, a mapped name never yields null here.
     */
    public boolean contains(ServiceLogEntry pEntry) {
        if (this.aLogEntries.get(pEntry.getName()) != null) {
            return true;
        }
        return false;
    }

    @Override
    public ServiceLogEntry get(String pEntryName) {
        // Returns null when no entry has that name; both writers' createFile methods call
        // getValue() on the result directly, so their required entries must be added first.
        return this.aLogEntries.get(pEntryName);
    }

    public Enumeration<String> list() {
        // Names come back in first-insertion order.
        return Collections.enumeration(this.aLogEntries.keySet());
    }

    @Override
    public Enumeration<ServiceLogEntry> entries() {
        // Values in the same order as list(); the writers' XML elements follow this order.
        return Collections.enumeration(this.aLogEntries.values());
    }

    public String getEntrySeparator() {
        // Not implemented.
        return null;
    }
}
