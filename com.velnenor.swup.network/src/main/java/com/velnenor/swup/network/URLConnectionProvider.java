package com.velnenor.swup.network;

import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import swup.ma.client.updateapplicationhandler.UACommunicationConfiguration;

/**
 * Manager for local connectivity.
 * Applies connection timeout settings to URL connections.
 * This class is a singleton.
 */
public class URLConnectionProvider {

    /** The singleton instance for this class. {@link #getInstance()}. */
    private static URLConnectionProvider aInstance;

    /** Access to preferences for the connection. */
    private final PreferenceStorage aPreferenceStore;

    /**
     * Package-private, so outside this package instances come only from getInstance.
     */
    URLConnectionProvider(PreferenceStorage pPreferenceStore) {
        aPreferenceStore = pPreferenceStore;
    }

    /**
     * Get the singleton instance for this class.
     * @return the singleton instance.
     */
    public synchronized static URLConnectionProvider getInstance() {
        // The storage service is looked up only on the first call and kept for all later callers.
        if (aInstance == null) {
            aInstance = new URLConnectionProvider(PreferenceStorageProvider.getStorageService());
        }
        return aInstance;
    }

    /**
     * Get a URL connection configured according to current connection settings.
     * @param pUrl
     *            The URL address to get.
     * @return the <code>URLConnection</code>
     * @throws IOException
     *             for network errors.
     */
    public URLConnection openConnection(URL pUrl) throws IOException {
        if (pUrl == null) {
            throw new IllegalArgumentException("url cannot be null");
        }
        // This does not connect yet, so the timeouts set in configure still take effect.
        URLConnection vConnection = pUrl.openConnection();
        configure(vConnection);
        return vConnection;
    }

    /**
     * Configure a <code>URLConnection</code>.
     * Sets timeout parameters.
     * @param pConnection
     *            the <code>URLConnection</code> to configure.
     */
    void configure(URLConnection pConnection) {
        if (pConnection == null) {
            throw new IllegalArgumentException("connection cannot be null");
        }
        // Rebuilt from the store on every call, so changed preferences apply to the next
        // connection opened.
        UACommunicationConfiguration vUACommunicationConfiguration =
                new UACommunicationConfiguration(aPreferenceStore);
        pConnection.setConnectTimeout(vUACommunicationConfiguration.getConnectionTimeout());
        // Both values are in milliseconds; a value of 0 makes the connection wait without limit.
        pConnection.setReadTimeout(vUACommunicationConfiguration.getSocketTimeout());
    }
}
