/*
 * Ties this bundle's eight service logic classes to the HW_PLATFORM_S1_MT6752 platform inside an
 * OSGi framework. On start it listens for HWPlatformDescriptionService events. Whenever that
 * service is available, it maps PLATFORM_KEY to the platform name and then registers one factory
 * per ServiceType through ServiceLogicUtility. The registrations are kept in one shared list
 * behind synchronized methods, so a full set is registered at most once until the list is cleared.
 * Stopping the bundle, or the description service going away, unregisters every entry; stopping
 * also unconfigures the platform key.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Service activator for S1 MT6752 module.
 */
public class Activator implements BundleActivator, ServiceListener {
    private static final String PLATFORM_KEY = "CHAMBAL";
    private static final String HW_PLATFORM_S1_MT6752 = "HW_PLATFORM_S1_MT6752";
    /**
     * An empty list means no factory of this bundle is registered; registerServices adds entries
     * only when the list is empty, and unregisterServices empties it again.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    /**
     * The listener is added before the first lookup, so a description service that registers just
     * after the lookup still triggers registration through serviceChanged. If the service is
     * already present, the factories are registered at once.
     */
    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // Listen for HWPlatformDescriptionService registration changes
        Filter vFilter = FrameworkUtil.createFilter("(objectClass="
                + HWPlatformDescriptionService.class.getName() + ")");
        // The filter limits events to registering, modifying and unregistering
        // HWPlatformDescriptionService; createFilter throws InvalidSyntaxException if the built
        // expression is malformed.
        pContext.addServiceListener(this, vFilter.toString());
        // Factories are registered only once the platform is configured. With no description
        // service, false comes back and nothing is registered until a REGISTERED event arrives.
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    /**
     * Unregister all services and unset platform description.
     */
    @Override
    public void stop(BundleContext pContext) {
        // The listener is removed first, so a late REGISTERED event cannot register the factories
        // again after they are torn down below.
        pContext.removeServiceListener(this);
        unregisterServices();
        // The platform key is unconfigured only if a description service is still registered at
        // this point.
        unsetPlatformDescription(pContext);
    }

    /**
     * Register all services. Assignment logic: HW platform and Service type to
     * the Service logic implementation.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        // The isEmpty check turns a second call into a no-op, since both start and serviceChanged
        // can reach here for the same description service. Otherwise each call adds eight
        // registrations, one per ServiceType, all for the same platform.
        if (aServices.isEmpty()) {
            // UPDATE
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6752, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MT6752SU.class)));
            // UPDATE_CONTENT_ERASE
            aServices
                    .add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6752,
                            ServiceType.UPDATE_CONTENT_ERASE, new DefaultServiceLogicFactory(
                                    S1MT6752SUCE.class)));
            // MEM_STICK_CONTENT_LOAD
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6752,
                    ServiceType.MEM_STICK_CONTENT_LOAD, new DefaultServiceLogicFactory(
                            S1MT6752MSCL.class)));
            // REFURBISH
            aServices
                    .add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6752, ServiceType.REFURBISH,
                            new DefaultServiceLogicFactory(S1MT6752Refurbish.class)));
            // REFURBISH_TPU
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6752,
                    ServiceType.REFURBISH_TPU, new DefaultServiceLogicFactory(
                            S1MT6752RefurbishTPU.class)));
            // CUSTOMIZE
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6752, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MT6752Cust.class)));
            // ACTIVATION
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6752, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MT6752Activation.class)));
            // THEFT_PROTECTION_UNLOCK
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6752,
                    ServiceType.THEFT_PROTECTION_UNLOCK, new DefaultServiceLogicFactory(
                            S1MT6752TPU.class)));
        }
    }

    /**
     * Sets platform description.
     * 
     * @return True if service reference is not null else false.
     * 
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        // getServiceReference returns null when no HWPlatformDescriptionService is registered;
        // when there are several, the framework picks one by service ranking.
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
                    .getService(vDescriptionService);
            // The same key is removed by unsetPlatformDescription, so configure and unconfigure
            // always act on matching entries.
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_MT6752);
            // The service object is released right after use, so no service reference is held
            // between calls.
            pContext.ungetService(vDescriptionService);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unset platform description.
     * 
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        // When no description service is registered there is nothing to unconfigure, and the
        // method just returns.
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
                    .getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregister all services.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        // Clearing lets a later registerServices call pass its isEmpty check and register a fresh
        // set.
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        // A REGISTERED event repeats the start-up path: configure the platform and, only if that
        // succeeded, register the factories.
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The listener keeps no BundleContext of its own, so the context is taken from the
            // bundle that loaded this class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if ((setPlatformDescription(vBundle.getBundleContext()))) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // When the description service unregisters, only the factories are removed here.
            // MODIFIED events match neither branch and are ignored.
            unregisterServices();
        }
    }
}
