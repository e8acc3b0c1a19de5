/*
 * Lazily creates one shared factory and, through it, one MAProxyService wired to a fresh
 * MAProxyResolverFinder and the Eclipse configuration-scope preference node under
 * MAProxyService.PREF_SCOPE_PATH.
 */
package com.velnenor.swup.network.proxy;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Provide a ProxyService for internal use.
 */
public class ProxyServiceFactory {

    private static ProxyServiceFactory aProxyServiceFactory;
    private MAProxyService aMAProxyService = null;

    public static ProxyServiceFactory getInstance() {
        // The class lock makes concurrent first calls create only one factory.
        synchronized (ProxyServiceFactory.class) {
            if (aProxyServiceFactory == null) {
                aProxyServiceFactory = new ProxyServiceFactory();
            }
        }

        return aProxyServiceFactory;
    }

    public static boolean isInitialized() {
        // True once getInstance has run; it neither creates the factory nor the service.
        if (aProxyServiceFactory != null) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized ProxyService getProxyService() {
        // The service is built once per factory on first request; later calls return the same
        // object.
        if (aMAProxyService == null) {
            IPreferencesService vPreferencesService = Platform.getPreferencesService();
            IEclipsePreferences vPreferences = ConfigurationScope.INSTANCE.getNode(MAProxyService.PREF_SCOPE_PATH);
            aMAProxyService = new MAProxyService(new MAProxyResolverFinder(), vPreferencesService, vPreferences);
        }

        return aMAProxyService;
    }
}
