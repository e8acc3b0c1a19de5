package com.velnenor.swup.ub.gaus.api;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Holds all Preference Keys GaA provides.
 */
public final class GausPreferences {

    /**
     * Shared by GAUS_SEND_RUM and GAUS_SEND_RUM_FORCEENABLED, which differ only in their second
     * qualifier.
     */
    private static final String QUALIFIER_GAUS_SEND_RUM = "gaus.send.rum";

    private static final String QUALIFIER_GAUS_SEND_TRACKING = "gaus.send.tracking";

    /**
     * Second qualifier of both enable keys, so only the first qualifier tells RUM and tracking
     * apart.
     */
    private static final String QUALIFIER_ENABLED = "enabled";

    private static final String QUALIFIER_FORCEENABLED = "forceenabled";

    /**
     * Preference key for enabling sending Real User monitoring data to Gaus Proxy.
     */
    public static final PreferenceKey<Boolean> GAUS_SEND_RUM = new PreferenceKey<>(QUALIFIER_GAUS_SEND_RUM,
        QUALIFIER_ENABLED, true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Preference key for forcing enabling RUM data to Gaus even if it is disabled via GAUS_SEND_RUM.
     */
    public static final PreferenceKey<Boolean> GAUS_SEND_RUM_FORCEENABLED = new PreferenceKey<>(QUALIFIER_GAUS_SEND_RUM,
        QUALIFIER_FORCEENABLED, false, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Preference key for enabling sending user tracking data to Gaus Proxy.
     */
    public static final PreferenceKey<Boolean> GAUS_SEND_TRACKING = new PreferenceKey<>(QUALIFIER_GAUS_SEND_TRACKING,
        QUALIFIER_ENABLED, true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Holds constants only and is never instantiated.
     */
    private GausPreferences() {
    }

}
