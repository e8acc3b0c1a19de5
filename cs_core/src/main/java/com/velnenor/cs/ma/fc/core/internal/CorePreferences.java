package com.velnenor.cs.ma.fc.core.internal;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * The core's settings.
 */
public final class CorePreferences {

    /** The qualifier of every key below. */
    public static final String SCOPE = "com.velnenor.cs.core";

    /**
     * The access path that users with a name and password log in on; by default none, the
     * backend's base path, where an account reaches the areas it holds (a user of the public area
     * only is refused on /noncom).
     */
    public static final PreferenceKey<String> USER_ACCESS_PATH = new PreferenceKey<>(SCOPE,
        "user.access.path", "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The least version of the phone drivers that must be installed on Windows; empty when no
     * drivers are needed.
     */
    public static final PreferenceKey<String> SWUP_DRIVERS_VERSION = new PreferenceKey<>(SCOPE,
        "swup.drivers.version", "", PreferenceKey.ScopeType.DEFAULT);

    /** Milliseconds between two requests for a file chunk list that the backend still makes. */
    public static final PreferenceKey<Integer> CHUNK_LIST_RETRY_DELAY = new PreferenceKey<>(SCOPE,
        "chunk.list.retry.delay", 5000, PreferenceKey.ScopeType.DEFAULT);

    /** How many times a file chunk list that the backend still makes is asked for again. */
    public static final PreferenceKey<Integer> CHUNK_LIST_RETRIES = new PreferenceKey<>(SCOPE,
        "chunk.list.retries", 60, PreferenceKey.ScopeType.DEFAULT);

    private CorePreferences() {
    }
}
