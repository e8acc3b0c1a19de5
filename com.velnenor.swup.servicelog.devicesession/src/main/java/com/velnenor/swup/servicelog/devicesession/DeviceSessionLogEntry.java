/*
 * Immutable name/value pair whose value is XML-escaped once at construction, so getValue returns
 * text the writers place between tags unchanged. The name is not escaped, and every entry reports
 * itself visible.
 */
package com.velnenor.swup.servicelog.devicesession;

import com.google.common.xml.XmlEscapers;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;

/**
 * Invalid characters in values will be escaped (&, < and >).
 */
public class DeviceSessionLogEntry implements ServiceLogEntry {

    private final String aName;
    private final String aValue;

    public DeviceSessionLogEntry(String pName, String pValue) {
        if (pName == null) {
            throw new IllegalArgumentException("Entry name cannot be null");
        }
        this.aName = pName;
        // Null stays null so each writer can substitute its own placeholder; for example "a<b" is
        // stored as "a&lt;b".
        this.aValue = pValue != null ? XmlEscapers.xmlContentEscaper().escape(pValue) : pValue;
    }

    @Override
    public String getName() {
        return this.aName;
    }

    @Override
    public Object getValue() {
        return this.aValue;
    }

    public String getNameValueSeparator() {
        // Not implemented.
        return null;
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
