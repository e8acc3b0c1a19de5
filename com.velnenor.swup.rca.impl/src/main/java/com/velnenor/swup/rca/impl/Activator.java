/*
 * Registers the RCA service with the OSGi framework when the bundle starts and withdraws it when
 * the bundle stops. Start first merges the preference defaults declared on RCAPreferences into the
 * shared preference storage, then creates the service and registers it. Stop unregisters the
 * service and then shuts it down. The registration field doubles as the started flag that both
 * methods check.
 */
package com.velnenor.swup.rca.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.rca.api.RCAPreferences;
import com.velnenor.swup.rca.api.RCAService;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private ServiceRegistration<RCAService> aServiceRegistration;

    private RCAServiceImpl aRCAService;

    @Override
    public void start(BundleContext pContext) throws Exception {
        // A non-null registration means start already ran, so a repeated start does not register a
        // second service.
        if (this.aServiceRegistration == null) {
            aLogger.info("### Reading Root Caus Analysis Properties ###");
            PreferenceMergeListener vPrefMergeListener = aLogger::info;
            try {
                PreferenceDefaults vPreferenceDefaults = new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), vPrefMergeListener);
                List<PreferenceKey<?>> vRCADefaults = new PreferenceKeyScanner(RCAPreferences.class).getList();
                vPreferenceDefaults.addDefaults(vRCADefaults);
            } catch (IllegalArgumentException | IllegalAccessException pEx) {
                aLogger.error("Failed to initiate default properties", pEx);
            }
            aLogger.debug("### Done Reading Root Caus Analysis Properties ###");

            this.aRCAService = new RCAServiceImpl();
            this.aServiceRegistration = pContext.registerService(RCAService.class, this.aRCAService, null);
            aLogger.debug("RCA data collection service is now started...");
        }
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
        if (this.aServiceRegistration != null) {
            aLogger.debug("Stopping RCA data collection service...");
            // Unregistering before shutdown keeps new service lookups from reaching an instance
            // that is being shut down.
            this.aServiceRegistration.unregister();
            this.aServiceRegistration = null;
            this.aRCAService.shutdown();
        }
    }

}
