package com.velnenor.swup.servicelog.api;

/**
 * One named value in a {@link ServiceLog}.
 */
public interface ServiceLogEntry {

    /**
     * Returns the name of this entry.
     *
     * @return the name, never null
     */
    String getName();

    /**
     * Returns the value of this entry.
     *
     * @return the value, may be null
     */
    Object getValue();

    /**
     * Returns the text written between the name and the value of this entry.
     *
     * @return the name value separator
     */
    String getNameValueSeparator();

    /**
     * Tells whether this entry is written when the log is written.
     *
     * @return true if the entry is written, false if it is left out
     */
    boolean isVisible();
}
