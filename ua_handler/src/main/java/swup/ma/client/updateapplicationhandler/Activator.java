/*
 * Registers an UpdateApplicationHandlerServiceImpl, built on the preference storage service, when
 * the bundle starts, and unregisters it when the bundle stops.
 */
package swup.ma.client.updateapplicationhandler;

import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the {@link UpdateApplicationHandlerService} while the bundle runs.
 */
public class Activator implements BundleActivator {

    /**
     * Set in start and read in stop, so stop needs a successful start before it; null again once
     * the bundle has stopped.
     */
    private ServiceRegistration<UpdateApplicationHandlerService> aRegistration;

    @Override
    public void start(BundleContext pContext) throws Exception {
        aRegistration = pContext.registerService(UpdateApplicationHandlerService.class,
                new UpdateApplicationHandlerServiceImpl(PreferenceStorageProvider.getStorageService()), null);
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
        aRegistration.unregister();
        aRegistration = null;
    }
}
