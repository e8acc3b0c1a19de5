/*
 * Supplies the HTTP client settings for the content distribution server. Host, port, scheme,
 * timeouts, connection count and token validation interval come from preference storage under the
 * scope content.dist.server. Activator passes this class to PreferenceKeyScanner and adds the
 * returned keys as defaults, so each key's third argument is its default value. Each getter reads
 * storage again on every call, so a changed preference is seen on the next call. Username and
 * password are empty strings, the user agent is null and certificate pinning is always on; none of
 * these come from preferences.
 */
package com.velnenor.swup.communication.manager;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 *
 * This is the CommunicationConfiguration for the Content-Dist system.<br>
 * It provides default values for all it's needed settings.<br>
 * <br>
 */
public class ContentDistCommunicationConfiguration implements CommunicationConfiguration {

    /**
     * Shared scope prefix of every key below, so all connection settings sit under one preference
     * node.
     */
    public static final String PREF_SCOPE_CONN = "content.dist.server";
    public static final PreferenceKey<Integer> CONNECT_TIMEOUT = new PreferenceKey<>(PREF_SCOPE_CONN,
            "connect.timeout", 35000, PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> MAX_NBR_CONNECTIONS = new PreferenceKey<>(PREF_SCOPE_CONN,
            "max.nbr.connections", 10, PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> READ_TIMEOUT = new PreferenceKey<>(PREF_SCOPE_CONN,
            "read.timeout", 90000, PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<String> SCHEME = new PreferenceKey<>(PREF_SCOPE_CONN,
            "scheme", "https", PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<String> HOST_KEY = new PreferenceKey<>(PREF_SCOPE_CONN,
            "host", "content.distribution.example", PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> PORT_KEY = new PreferenceKey<>(PREF_SCOPE_CONN,
            "port", 443, PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<String> WEB_SERVICE_PATH = new PreferenceKey<>(PREF_SCOPE_CONN,
            "webservicepath", "/ess-distribution", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The default is 15 * 60 * 1000 = 900000. The L suffix makes the product a long, which matches
     * the Long key type.
     */
    public static final PreferenceKey<Long> TOKEN_VALIDATION_INTERVAL = new PreferenceKey<>(
            PREF_SCOPE_CONN, "token.validation.interval", 15 * 60 * 1000L, PreferenceKey.ScopeType.DEFAULT);

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserAgent() {
        // Returns null rather than a user agent string; callers get no value from this
        // configuration.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUsername() {
        // Credentials are not held here; both username and password come back as empty strings.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPassword() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHost() {
        // Reads the host preference on each call instead of caching it.
        return PreferenceStorageProvider.getStorageService().getStringValue(HOST_KEY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPort() {
        return PreferenceStorageProvider.getStorageService().getIntegerValue(PORT_KEY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getConnectionTimeout() {
        return PreferenceStorageProvider.getStorageService().getIntegerValue(CONNECT_TIMEOUT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSocketTimeout() {
        return PreferenceStorageProvider.getStorageService().getIntegerValue(READ_TIMEOUT);
    }

    /**
     * Return the {@link String} with the protocol to be used. http or https
     */
    @Override
    public String getScheme() {
        return PreferenceStorageProvider.getStorageService().getStringValue(SCHEME);
    }

    /**
     * Returns true if certificate pinning is to be used.
     */
    @Override
    public boolean isCertificatePinningUsed() {
        // Fixed to true, so pinning cannot be turned off through preferences.
        return true;
    }

    /**
     * Returns the max connection count.
     */
    @Override
    public int getMaxNbrConnections() {
        // Read from storage, with a default of 10 from MAX_NBR_CONNECTIONS.
        return PreferenceStorageProvider.getStorageService().getIntegerValue(MAX_NBR_CONNECTIONS);
    }

    @Override
    public long getTokenValidationInterval() {
        // Uses getLongValue because this is the only key of type Long.
        return PreferenceStorageProvider.getStorageService().getLongValue(TOKEN_VALIDATION_INTERVAL);
    }
}
