/*
 * Declares the typed preference keys for RCA settings. Every key shares the qualifier "rca", pairs
 * it with its own key name and a value typed to the key's type parameter, and uses
 * ScopeType.DEFAULT. The keys fall into the same groups as RCAConfiguration's fields (server
 * address, local storage, connection limits) plus the two enable flags.
 */
package com.velnenor.swup.rca.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;

/**
 * Preference values for RCA packages.
 */
public class RCAPreferences {

    /**
     * Every key passes this as its first constructor argument, so changing it moves all RCA keys
     * together.
     */
    private static final String QUALIFIER_RCA_DEFAULT = "rca";

    private static final String QUALIFIER_RCA_HOST = "host";
    private static final String QUALIFIER_RCA_PATH = "path";
    private static final String QUALIFIER_RCA_PORT = "port";
    private static final String QUALIFIER_RCA_SCHEME = "scheme";

    private static final String QUALIFIER_RCA_STORAGE_LOCATION = "storage.location";
    private static final String QUALIFIER_RCA_STORAGE_DAYS = "storage.days";
    /**
     * The stored key name carries no unit; megabytes appear only in the constant name and in
     * RCAConfiguration.getStorageMaxSizeMb.
     */
    private static final String QUALIFIER_RCA_STORAGE_MAX_SIZE_MB = "storage.max.size";

    private static final String QUALIFIER_RCA_CONNECTION_TIMEOUT = "connection.timeout";
    private static final String QUALIFIER_RCA_MAX_NBR_CONNECTIONS = "max.nbr.connections";
    /**
     * As with the storage size key, the minute unit appears only in the constant name, not in the
     * stored key name.
     */
    private static final String QUALIFIER_RCA_SERVER_ERROR_WAIT_TIME_MINUTES = "server.error.wait.time";
    private static final String QUALIFIER_RCA_COLLECTION_ENABLED = "collection.enabled";
    private static final String QUALIFIER_RCA_UPLOAD_ENABLED = "upload.enabled";
    /**
     * Preferences for RCA packages
     */

    public static final PreferenceKey<String> RCA_HOST = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_HOST, "rca.service.example",
            ScopeType.DEFAULT);
    public static final PreferenceKey<String> RCA_PATH = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_PATH, "/rca", ScopeType.DEFAULT);
    public static final PreferenceKey<Integer> RCA_PORT = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_PORT, 443, ScopeType.DEFAULT);
    public static final PreferenceKey<String> RCA_SCHEME = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_SCHEME, "https", ScopeType.DEFAULT);

    /**
     * The value is a relative path string, while RCAConfiguration expects a File, so a caller must
     * convert it.
     */
    public static final PreferenceKey<String> RCA_STORAGE_LOCATION = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_STORAGE_LOCATION,
            "diagnostics/rca", ScopeType.DEFAULT);
    public static final PreferenceKey<Integer> RCA_STORAGE_DAYS = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_STORAGE_DAYS, 60, ScopeType.DEFAULT);
    public static final PreferenceKey<Integer> RCA_STORAGE_MAX_SIZE_MB = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_STORAGE_MAX_SIZE_MB, 2000, ScopeType.DEFAULT);

    /**
     * RCAConfiguration returns the connection timeout for its socket timeout too, so one value
     * governs both there.
     */
    public static final PreferenceKey<Integer> RCA_CONNECTION_TIMEOUT = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_CONNECTION_TIMEOUT,
            35000, ScopeType.DEFAULT);
    public static final PreferenceKey<Integer> RCA_MAX_NBR_CONNECTIONS = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_MAX_NBR_CONNECTIONS, 10, ScopeType.DEFAULT);
    public static final PreferenceKey<Integer> RCA_SERVER_ERROR_WAIT_TIME_MINUTES = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_SERVER_ERROR_WAIT_TIME_MINUTES,
            60, ScopeType.DEFAULT);

    /**
     * Collection and upload are separate flags: RCAContext carries a collection flag and
     * RCAConfiguration an upload flag.
     */
    public static final PreferenceKey<Boolean> RCA_COLLECTION_ENABLED = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_COLLECTION_ENABLED, true,
            ScopeType.DEFAULT);
    public static final PreferenceKey<Boolean> RCA_UPLOAD_ENABLED = new PreferenceKey<>(QUALIFIER_RCA_DEFAULT, QUALIFIER_RCA_UPLOAD_ENABLED, true,
            ScopeType.DEFAULT);
}
