package swup.ma.client.updateapplicationhandler;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * The communication settings of the application update handler. Timeouts are read from the
 * preference storage on each call, so changed preferences apply at the next read. It names no
 * server or credentials of its own.
 */
public class UACommunicationConfiguration implements CommunicationConfiguration {

    /** Preference scope of the keys below. */
    public static final String PREF_SCOPE = "update.application";

    /** Connection timeout in milliseconds. */
    public static final PreferenceKey<Integer> CONNECT_TIMEOUT = new PreferenceKey<>(PREF_SCOPE,
            "connect.timeout", 35000, PreferenceKey.ScopeType.DEFAULT);

    /** Socket (read) timeout in milliseconds. */
    public static final PreferenceKey<Integer> SOCKET_TIMEOUT = new PreferenceKey<>(PREF_SCOPE,
            "socket.timeout", 90000, PreferenceKey.ScopeType.DEFAULT);

    private final PreferenceStorage aPreferenceStorage;

    /**
     * @param pPreferenceStorage the storage the values are read from.
     */
    public UACommunicationConfiguration(PreferenceStorage pPreferenceStorage) {
        aPreferenceStorage = pPreferenceStorage;
    }

    @Override
    public int getConnectionTimeout() {
        return aPreferenceStorage.getIntegerValue(CONNECT_TIMEOUT);
    }

    @Override
    public int getSocketTimeout() {
        return aPreferenceStorage.getIntegerValue(SOCKET_TIMEOUT);
    }

    /** No user agent of its own: null. */
    @Override
    public String getUserAgent() {
        return null;
    }

    /** No credentials: null. */
    @Override
    public String getUsername() {
        return null;
    }

    /** No credentials: null. */
    @Override
    public String getPassword() {
        return null;
    }

    /** No server of its own: null. */
    @Override
    public String getHost() {
        return null;
    }

    /** No server of its own: 0. */
    @Override
    public int getPort() {
        return 0;
    }

    /** No server of its own: empty. */
    @Override
    public String getScheme() {
        return "";
    }

    /** No pinning: false. */
    @Override
    public boolean isCertificatePinningUsed() {
        return false;
    }

    /** One connection. */
    @Override
    public int getMaxNbrConnections() {
        return 1;
    }
}
