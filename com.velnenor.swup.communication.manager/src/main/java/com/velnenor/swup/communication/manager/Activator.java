/*
 * Registers the communication manager as an OSGi service when the bundle starts and unregisters it
 * when the bundle stops. Start first adds preference defaults for the connection keys declared in
 * ContentDistCommunicationConfiguration. It then looks up an ESSFacadeProvider, wraps it in a
 * CommunicationManagerImpl and registers that. The registration field is the only state shared
 * between start and stop.
 */
package com.velnenor.swup.communication.manager;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceDefaults;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKeyScanner;
import com.velnenor.cs.osgi.preferences.PreferenceMergeListener;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.impl.CommunicationManagerImpl;
import com.velnenor.swup.communication.manager.internal.CommunicationManagerErrorCodes;
import com.velnenor.swup.ecs.communication.api.ESSFacadeProvider;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Stays null when start found no facade provider, so stop has nothing to unregister.
     */
    private ServiceRegistration<CommunicationManager> aServiceRegistration;

    @Override
    public void start(BundleContext pContext) throws Exception {
        // Forwards each message from the preference merge to the info log.
        PreferenceMergeListener vPrefMergeListener = (logmessage) -> aLogger.info(logmessage);
        // A failure while scanning or adding defaults is only logged, and start goes on to
        // register the manager without those defaults.
        try {
            PreferenceKeyScanner vPreferenceKeyScanner =
                    new PreferenceKeyScanner(ContentDistCommunicationConfiguration.class);

            List<PreferenceKey<?>> vList = vPreferenceKeyScanner.getList();
            PreferenceDefaults vPreferenceDefaults = new PreferenceDefaults(PreferenceStorageProvider.getStorageService(), vPrefMergeListener);
            vPreferenceDefaults.addDefaults(vList);
        } catch (IllegalArgumentException
                | IllegalAccessException pEx) {
            aLogger.error("Failed to initiate default properties: " + pEx.getMessage(), pEx);
        }

        ServiceReference<ESSFacadeProvider> vESSFacadeProviderRef = pContext.getServiceReference(ESSFacadeProvider.class);
        // The provider is looked up once, at start; if none is registered then, no manager is
        // registered and start does not retry.
        if (vESSFacadeProviderRef != null) {
            ESSFacadeProvider vESSFacadeProvider = pContext.getService(vESSFacadeProviderRef);
            CommunicationManager vCommunicationManager = new CommunicationManagerImpl(vESSFacadeProvider);
            aServiceRegistration = pContext.registerService(CommunicationManager.class, vCommunicationManager, null);
            aLogger.info("ESS communication manager started...");
        } else {
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_007, "Failed to start ESS communication manager, no ESS facade available.");
        }
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
        // Guards the case where start registered nothing.
        if (aServiceRegistration != null) {
            aLogger.info("Stopping ESS communication manager...");
            aServiceRegistration.unregister();
        }
    }

}
