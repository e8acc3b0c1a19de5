package com.velnenor.swup.ub.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Preference keys for RUM properties.
 *
 */
public final class UBPreferences {

    /** The default module shared by all rum properties. */
    private static final String QUALIFIER_RUM_DEFAULT = "rum";

    /** Where to store rum data. */
    private static final String QUALIFIER_RUM_STORAGE_LOCATION = "storage.location";

    /** Where to store rum events. */
    private static final String QUALIFIER_RUM_EVENT_STORAGE_LOCATION = "storage.location";

    /** How many days old data to store before rotation. */
    private static final String QUALIFIER_RUM_STORAGE_DAYS = "storage.days";

    /** Max size (in megabytes) of rum data before rotation. */
    private static final String QUALIFIER_RUM_STORAGE_MAX_SIZE_MB = "storage.max.size";

    /** Enable or disable rum storing. */
    private static final String QUALIFIER_RUM_ENABLED = "enabled";

    /** Where to store rum data. */
    public static final PreferenceKey<String> RUM_STORAGE_LOCATION = new PreferenceKey<String>(
            QUALIFIER_RUM_DEFAULT,
            QUALIFIER_RUM_STORAGE_LOCATION,
            "rum_gaus",
            PreferenceKey.ScopeType.DEFAULT);

    /** Where to store rum events. */
    public static final PreferenceKey<String> RUM_EVENT_STORAGE_LOCATION = new PreferenceKey<String>(
            QUALIFIER_RUM_DEFAULT,
            QUALIFIER_RUM_EVENT_STORAGE_LOCATION,
            RUM_STORAGE_LOCATION + "/events",
            PreferenceKey.ScopeType.DEFAULT);

    /** How many days old data to store before rotation. */
    public static final PreferenceKey<Integer> RUM_STORAGE_DAYS = new PreferenceKey<Integer>(
            QUALIFIER_RUM_DEFAULT,
            QUALIFIER_RUM_STORAGE_DAYS,
            30,
            PreferenceKey.ScopeType.DEFAULT);

    /** Max size (in megabytes) of rum data before rotation. */
    public static final PreferenceKey<Integer> RUM_STORAGE_MAX_SIZE_MB = new PreferenceKey<Integer>(
            QUALIFIER_RUM_DEFAULT,
            QUALIFIER_RUM_STORAGE_MAX_SIZE_MB,
            50,
            PreferenceKey.ScopeType.DEFAULT);

    /** Enable or disable rum storing. */
    public static final PreferenceKey<Boolean> RUM_ENABLED = new PreferenceKey<Boolean>(
            QUALIFIER_RUM_DEFAULT,
            QUALIFIER_RUM_ENABLED,
            true,
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * Utility class shall not be instantiated.
     */
    private UBPreferences() {
    }

}
