/*
 * Declares the preference keys for GA4 connection settings, each under the shared qualifier
 * analytics.ga4, in default scope and with a built-in fallback value. The string keys cover the
 * host, URL scheme and hit path. The integer keys cover the connection count, timeout and port.
 */
package com.velnenor.swup.ub.ga.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Provides public preference settings
 */
public final class GA4Preferences
{
    // Prevent creation
    private GA4Preferences() { }

    /**
     * Shared first argument of every key below, grouping them under one node; the other QUALIFIER
     * constants name the single entries within it.
     */
    private static final String QUALIFIER_GA4_DEFAULT = "analytics.ga4";
    private static final String QUALIFIER_GA4_HOST = "host";
    private static final String QUALIFIER_GA4_SCHEME = "scheme";
    private static final String QUALIFIER_GA4_SINGLE_PATH = "path.single";
    private static final String QUALIFIER_GA4_MAX_NR_OF_CONNECTIONS = "nr.of.connections";
    private static final String QUALIFIER_GA4_CONNECTION_TIMEOUT = "connection.timeout";
    private static final String QUALIFIER_GA4_PORT = "connection.port";

    public static final PreferenceKey<String> HOST =
            new PreferenceKey<>(QUALIFIER_GA4_DEFAULT,
                    QUALIFIER_GA4_HOST,
                    "www.google-analytics.com",
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * Default path for single hits; there is no key for a separate batch path.
     */
    public static final PreferenceKey<String> SINGLE_PATH =
            new PreferenceKey<>(QUALIFIER_GA4_DEFAULT,
                    QUALIFIER_GA4_SINGLE_PATH,
                    "/mp/collect",
                    PreferenceKey.ScopeType.DEFAULT);
    public static final PreferenceKey<String> SCHEME =
            new PreferenceKey<>(QUALIFIER_GA4_DEFAULT,
                    QUALIFIER_GA4_SCHEME, "https",
                    PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> MAX_NR_OF_CONNECTIONS =
            new PreferenceKey<>(QUALIFIER_GA4_DEFAULT,
                    QUALIFIER_GA4_MAX_NR_OF_CONNECTIONS, 1,
                    PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> CONNECTION_TIMEOUT =
            new PreferenceKey<>(QUALIFIER_GA4_DEFAULT,
                    QUALIFIER_GA4_CONNECTION_TIMEOUT, 20000,
                    PreferenceKey.ScopeType.DEFAULT);

    /**
     * The port default of 443 is kept apart from the https scheme default, so overriding the
     * scheme alone leaves the port at 443.
     */
    public static final PreferenceKey<Integer> PORT =
            new PreferenceKey<>(QUALIFIER_GA4_DEFAULT,
                    QUALIFIER_GA4_PORT, 443,
                    PreferenceKey.ScopeType.DEFAULT);


}
