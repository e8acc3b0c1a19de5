package com.velnenor.swup.ecs.tracking.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Perferences used by the tracking service.
 * 
 */
public class TrackingPreferences {

    /**
     * Every key below is registered under this shared qualifier together with its own name.
     * Changing either string changes which stored value is read.
     */
    private static final String QUALIFIER_TRACKING_DEFAULT = "emma.tracking";

    private static final String QUALIFIER_TRACKING_HOST = "host";
    /**
     * The default port, 443, goes with the default scheme, "https".
     */
    private static final String QUALIFIER_TRACKING_PORT = "port";
    private static final String QUALIFIER_TRACKING_SCHEME = "scheme";
    /**
     * This value is a String, but TrackingConfiguration takes a File, so the caller must convert
     * it. The default, "tracking_gaus", is a relative name.
     */
    private static final String QUALIFIER_TRACKING_STORAGE_LOCATION_GAUS = "storage.location.gaus";
    /**
     * The default is 60. It is passed on unchanged as the configuration's storageDays.
     */
    private static final String QUALIFIER_TRACKING_STORAGE_DAYS = "storage.days";

    /**
     * The default is 30000 + 5000 = 35000. TrackingConfiguration also uses this value as its
     * socket timeout.
     */
    private static final String QUALIFIER_TRACKING_CONNECTION_TIMEOUT = "connection.timeout";
    private static final String QUALIFIER_TRACKING_MAX_NBR_CONNECTIONS = "max.nbr.connections";
    /**
     * The accepted values are the ArchivationFlag strings "dont.save", "save" and "save.readable",
     * matched without regard to case. Anything else is treated as "dont.save", which is also the
     * default.
     */
    private static final String QUALIFIER_TRACKING_ARCHIVATION = "archivation.flag";

    /**
     * Unlike the Integer keys above, this key is a Long. Its default is 3 * 1000L = 3000.
     */
    private static final String QUALIFIER_TRACKING_THROTTLE_DURATION = "throttle.duration";

    /**
     *  The host used while sending tracking.
     */
    public static final PreferenceKey<String> TRACKING_HOST = new PreferenceKey<>(
        QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_HOST, "tracking.service.example",
        PreferenceKey.ScopeType.DEFAULT);

    /**
     * The port used while sending tracking.
     */
    public static final PreferenceKey<Integer> TRACKING_PORT = new PreferenceKey<>(
            QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_PORT, 443,
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * The scheme  used while sending tracking.
     */
    public static final PreferenceKey<String> TRACKING_SCHEME = new PreferenceKey<>(
            QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_SCHEME, "https",
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * The connection timeout the http client will use when sending tracking.
     */
    public static final PreferenceKey<Integer> TRACKING_CONNECTION_TIMEOUT = new PreferenceKey<>(
            QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_CONNECTION_TIMEOUT, 30000 + 5000,
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * The maximum number of connections used when sending tracking.
     */
    public static final PreferenceKey<Integer> TRACKING_MAX_NBR_CONNECTIONS = new PreferenceKey<>(
            QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_MAX_NBR_CONNECTIONS, 10,
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * The location where the tracking service stores GAUS tracking.
     */
    public static final PreferenceKey<String> TRACKING_STORAGE_LOCATION_GAUS = new PreferenceKey<>(
            QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_STORAGE_LOCATION_GAUS, "tracking_gaus",
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * The number of days tracking information is stored.
     */
    public static final PreferenceKey<Integer> TRACKING_STORAGE_DAYS = new PreferenceKey<>(
            QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_STORAGE_DAYS, 60,
            PreferenceKey.ScopeType.DEFAULT);


    /**
     * Indicates if the tracking data should be archived. Possible values are save.readable, save or dont.save.
     */
    public static final PreferenceKey<String> TRACKING_ARCHIVATION = new PreferenceKey<>(
            QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_ARCHIVATION, "dont.save",
            PreferenceKey.ScopeType.DEFAULT);

    /**
     * The throttle duration used by the tracking service.
     */
    public static final PreferenceKey<Long> TRACKING_THROTTLE_DURATION = new PreferenceKey<>(
            QUALIFIER_TRACKING_DEFAULT, QUALIFIER_TRACKING_THROTTLE_DURATION, 3 * 1000L,
            PreferenceKey.ScopeType.DEFAULT);
}
