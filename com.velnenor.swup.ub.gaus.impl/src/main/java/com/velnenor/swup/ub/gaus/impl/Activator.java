/*
 * Sets up the GAUS service when the bundle starts and takes it down when it stops. On start,
 * preference defaults scanned from GausPreferences are merged into the shared preference storage,
 * and each merge message is logged. A new GausServiceImpl is then registered under GausService. On
 * stop, the registration is withdrawn before the service shuts down. The registration field acts
 * as the started marker, so a repeated start does nothing and stop only acts after a start.
 */
package com.velnenor.swup.ub.gaus.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ub.gaus.api.GausPreferences;
import com.velnenor.swup.ub.gaus.api.GausService;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Handles the GAUS service activation.
 */
public class Activator implements BundleActivator {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /** The Gaus service registration */
  private ServiceRegistration<GausService> aGausServiceRegistration;

  /** The Gaus service */
  private GausServiceImpl aGausService;

  @Override
  public void start(BundleContext pContext) throws Exception {
    // Start from scratch
    if (aGausServiceRegistration == null) {

      // Read GAUS Preferences
      aLogger.info("### Reading GAUS Properties ###");
      PreferenceMergeListener vPrefMergeListener = msg -> aLogger.info(msg);
      // Only these two exception types are caught, and the service is still registered after them;
      // any other exception leaves start before registration.
      try {
        PreferenceDefaults vPreferenceDefaults = new PreferenceDefaults(PreferenceStorageProvider.getStorageService(),
              vPrefMergeListener);
        List<PreferenceKey<?>> vGausDefaults = new PreferenceKeyScanner(GausPreferences.class).getList();
        vPreferenceDefaults.addDefaults(vGausDefaults);
      } catch (IllegalArgumentException | IllegalAccessException pEx) {
        aLogger.info("Failed to initiate default properties: " + pEx.getMessage(), pEx);
      }
      aLogger.debug("### Done GAUS Service Properties ###");

      // Start GAUS Service
      aGausService = new GausServiceImpl();
      // The returned registration is kept, and start and stop test it to decide whether to act.
      aGausServiceRegistration = pContext.registerService(GausService.class, aGausService, null);
      aLogger.debug("GAUS Service (GausService) is now started...");
    }
  }

  @Override
  public void stop(BundleContext pContext) throws Exception {
    if (aGausServiceRegistration != null) {
      // Stop GAUS Service
      aLogger.debug("Stopping GAUS Service...");
      // The service leaves the registry first, and only then does shutdown wait up to ten seconds
      // for a send in progress.
      aGausServiceRegistration.unregister();
      // Clearing the field lets a later start build and register a fresh service.
      aGausServiceRegistration = null;
      
      aGausService.shutdown();
    }
  }
}
