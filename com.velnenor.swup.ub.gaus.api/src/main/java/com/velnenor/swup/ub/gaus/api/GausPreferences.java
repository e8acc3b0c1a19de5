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
     * Qualifier of the product's GAUS credentials and environment, which the program's start hands
     * to {@link GausService#init}. None has a value in the code: the settings give them.
     */
    private static final String QUALIFIER_GAUS_PRODUCT = "gaus.product";

    /**
     * Preference key for the product's GAUS access key.
     */
    public static final PreferenceKey<String> GAUS_ACCESS_KEY = new PreferenceKey<>(QUALIFIER_GAUS_PRODUCT,
        "access.key", "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Preference key for the product's GAUS secret key.
     */
    public static final PreferenceKey<String> GAUS_SECRET_KEY = new PreferenceKey<>(QUALIFIER_GAUS_PRODUCT,
        "secret.key", "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Preference key for the id of the client public key.
     */
    public static final PreferenceKey<String> GAUS_KEY_ID = new PreferenceKey<>(QUALIFIER_GAUS_PRODUCT,
        "key.id", "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Preference key for the client public key.
     */
    public static final PreferenceKey<String> GAUS_PUBLIC_KEY = new PreferenceKey<>(QUALIFIER_GAUS_PRODUCT,
        "public.key", "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Preference key for the environment that the client's GAUS files are kept for.
     */
    public static final PreferenceKey<String> GAUS_ENVIRONMENT = new PreferenceKey<>(QUALIFIER_GAUS_PRODUCT,
        "environment", "", PreferenceKey.ScopeType.DEFAULT);

    /**
     * Holds constants only and is never instantiated.
     */
    private GausPreferences() {
    }

}
