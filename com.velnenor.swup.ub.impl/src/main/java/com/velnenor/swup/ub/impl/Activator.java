/*
 * Publishes the user behaviour service for this bundle. On start it merges the preference defaults
 * declared on UBPreferences into the shared preference storage, then creates a UBServiceImpl and
 * registers it as the UBService. On stop it unregisters the service and shuts it down. The
 * registration field doubles as the started flag, so a repeated start or stop does nothing.
 */
package com.velnenor.swup.ub.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ub.api.UBPreferences;
import com.velnenor.swup.ub.api.UBService;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activates the UB service by publishing the implementation
 */
public class Activator implements BundleActivator
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private ServiceRegistration<UBService> aServiceRegistration;
    private UBServiceImpl aService;
    
    @Override
    public void start(BundleContext pContext) throws Exception
    {
        // A non-null registration means the service is already published, so a second start
        // neither merges defaults again nor registers a second instance.
        if (aServiceRegistration == null)
        {
            aLogger.info("### Reading User Behaviour Events Properties ###");
            // The merge listener is the info log method, so each message produced while merging
            // defaults goes to the log.
            PreferenceMergeListener vPrefMergeListener = aLogger::info;
            try
            {
                PreferenceDefaults vPreferenceDefaults = 
                        new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), vPrefMergeListener);
                List<PreferenceKey<?>> vUBDefaults = 
                        new PreferenceKeyScanner(UBPreferences.class).getList();
                vPreferenceDefaults.addDefaults(vUBDefaults);
            }
            catch (IllegalArgumentException | IllegalAccessException pEx)
            {
                // A failure while scanning the preference keys is only logged, and the service is
                // still registered with whatever defaults storage already holds.
                aLogger.info("Failed to initiate default properties: " + pEx.getMessage(), pEx);
            }
            aLogger.debug("### Done User Behaviour Service Properties ###");

            aService = new UBServiceImpl();
            aServiceRegistration = pContext.registerService(UBService.class, aService, null);
            aLogger.debug("UB data collection service is now started...");
        }
    }

    @Override
    public void stop(BundleContext pContext) throws Exception
    {
        if (aServiceRegistration != null)
        {
            aLogger.debug("Stopping UB data collection service...");
            aServiceRegistration.unregister();
            // Clearing the registration lets a later start publish a fresh service instance.
            aServiceRegistration = null;
            // Unregistering comes first, so the service is no longer published by the time its
            // handlers are stopped.
            aService.shutdownService();
        }
    }

}
