/*
 * Brings up the tracking bundle: start first loads the preference defaults scanned from
 * TrackingPreferences into preference storage, then creates the tracking service and registers it
 * as TrackingService, while stop unregisters and shuts it down. The held registration acts as a
 * guard, so start does nothing if one exists.
 */
package com.velnenor.swup.ecs.tracking.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ecs.tracking.api.TrackingPreferences;
import com.velnenor.swup.ecs.tracking.api.TrackingService;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private ServiceRegistration<TrackingService> aServiceRegistration;

    private TrackingServiceImpl aTracking;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext context) throws Exception {
        if (aServiceRegistration == null) {
            // Forwards any messages from merging the defaults to the info log.
            PreferenceMergeListener vPrefMergeListener = aLogger::info;

            try {
                PreferenceDefaults vPreferenceDefaults = new PreferenceDefaults(
                        PreferenceStorageProvider.getStorageService(),
                        vPrefMergeListener);

                PreferenceKeyScanner vScanner = new PreferenceKeyScanner(
                        TrackingPreferences.class);
                List<PreferenceKey<?>> vTrackingDefaults = vScanner.getList();
                vPreferenceDefaults.addDefaults(vTrackingDefaults);
            } catch (IllegalArgumentException | IllegalAccessException pEx) {
                // A failed scan of the defaults is only logged, so startup goes on and the service
                // is still registered.
                aLogger.info("Failed to initiate default properties: " + pEx.getMessage());
                aLogger.trace(pEx);
            }

            aTracking = new TrackingServiceImpl();
            // Registered with no service properties.
            aServiceRegistration = context.registerService(TrackingService.class, aTracking, null);

            aLogger.info("Emma Tracking is now started...");
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (aServiceRegistration != null) {
            aLogger.info("Stopping Emma Tracking...");
            // Unregistering first stops new lookups from reaching the service before it is shut
            // down.
            aServiceRegistration.unregister();
            aTracking.shutdown();
        }
    }
}
