package com.velnenor.swup.network.connection;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;

import swup.ma.client.updateapplicationhandler.UACommunicationConfiguration;

/** Factory class to get the default ConnectionTester. */
public final class ConnectionTesterFactory {

    /** The singleton instance for this class. */
    private static ConnectionTesterFactory aFactory;

    /** Connection tester. */
    private InternetConnectionTester aTester;

    /** Singleton pattern needs empty constructor. */
    private ConnectionTesterFactory() {
    }

    /**
     * Gets the singleton instance for this class.
     * @return the connection tester factory instance to use.
     */
    public synchronized static ConnectionTesterFactory getInstance() {
        if (aFactory == null) {
            aFactory = new ConnectionTesterFactory();
        }
        return aFactory;
    }

    /**
     * Gets the default ConnectionTester.
     * @return the default ConnectionTester.
     */
    public ConnectionTester getConnectionTester() {
        // Created once. The connection timeout and credentials provider are captured here, so
        // later preference changes do not alter the default timeout.
        if (aTester == null) {
            UACommunicationConfiguration vUACommunicationConfiguration =
                    new UACommunicationConfiguration(PreferenceStorageProvider.getStorageService());
            aTester = new InternetConnectionTester(
                    vUACommunicationConfiguration.getConnectionTimeout(),
                    getProxyCredentialsProvider());
        }
        return aTester;
    }

    /**
     * @return
     *         the service for retrieving proxy credentials. Might return null.
     */
    private ProxyCredentialsProvider getProxyCredentialsProvider() {
        // The result is handed to the tester as is, including null.
        return LookupServices.getServiceFromBundle(getClass(), ProxyCredentialsProvider.class);
    }

}
