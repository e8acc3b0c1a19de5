package com.velnenor.cs.osgi.preferences;

/**
 * Told what {@link PreferenceDefaults} merged.
 */
@FunctionalInterface
public interface PreferenceMergeListener {

    /**
     * @param pMessage a line that tells which default was merged or kept.
     */
    void merged(String pMessage);
}
