/*
 * Registers eight service logics for the HW_PLATFORM_S1_MT6737T platform, one per service type,
 * each built by a DefaultServiceLogicFactory around a class of this package. Registration happens
 * only after the MEKONG key has been configured to that platform in the
 * HWPlatformDescriptionService. That occurs either at bundle start, if the description service is
 * already present, or later from the service listener when the service appears. All registrations
 * are kept in one list shared by the start path and the listener, and synchronized methods with an
 * isEmpty check keep the two paths from registering twice. On stop, or when the description
 * service is unregistering, the registrations are removed again.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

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
 * Registers the S1 MT6737T service logics once the platform description
 * service is available.
 *
 */
public class Activator implements BundleActivator, ServiceListener {
    /**
     * Key under which the platform is configured in the description service and later removed from
     * it.
     */
    private static final String PLATFORM_KEY = "MEKONG";
    /**
     * Used both as the value configured for PLATFORM_KEY and as the platform each of the eight
     * service logics is registered for.
     */
    private static final String HW_PLATFORM_S1_MT6737T = "HW_PLATFORM_S1_MT6737T";

    /**
     * Registrations of the service logics added by this bundle
     */
    private final List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    /**
     * The listener is added before the first lookup, so a description service registered between
     * the two steps still leads to registration. If the service is already present, both paths may
     * call registerServices, and the second call finds the list filled and does nothing.
     */
    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // The filter matches only events for services published under the
        // HWPlatformDescriptionService interface name, so serviceChanged sees no other service
        // events.
        Filter vFilter = FrameworkUtil.createFilter(
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")"
        );

        pContext.addServiceListener(this, vFilter.toString());
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    /**
     * Tears down in the reverse order of start: the listener goes first, then the service logic
     * registrations, then the platform key if the description service can still be found.
     */
    @Override
    public void stop(BundleContext pContext) {
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Register all MT6737T services
     *
     * @param pUtility
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        // With the list non-empty, a second call from start, from serviceChanged or from a
        // repeated REGISTERED event leaves the existing registrations as they are; synchronized
        // keeps this check and the adds below together.
        if (aServices.isEmpty()) {

            // Each addServiceLogic result is kept so that unregisterServices can undo it; every
            // call pairs the same platform id with a different ServiceType.
            aServices.add(
                    pUtility.addServiceLogic(
                            HW_PLATFORM_S1_MT6737T, ServiceType.UPDATE,
                            new DefaultServiceLogicFactory(S1MT6737TSU.class)
                    )
            );

            aServices.add(
                    pUtility.addServiceLogic(
                            HW_PLATFORM_S1_MT6737T, ServiceType.UPDATE_CONTENT_ERASE,
                            new DefaultServiceLogicFactory(S1MT6737TSUCE.class)
                    )
            );

            aServices.add(
                    pUtility.addServiceLogic(
                            HW_PLATFORM_S1_MT6737T, ServiceType.MEM_STICK_CONTENT_LOAD,
                            new DefaultServiceLogicFactory(S1MT6737TMSCL.class)
                    )
            );

            aServices.add(
                    pUtility.addServiceLogic(
                            HW_PLATFORM_S1_MT6737T, ServiceType.REFURBISH,
                            new DefaultServiceLogicFactory(S1MT6737TRefurbish.class)
                    )
            );

            aServices.add(
                    pUtility.addServiceLogic(
                            HW_PLATFORM_S1_MT6737T, ServiceType.REFURBISH_TPU,
                            new DefaultServiceLogicFactory(S1MT6737TRefurbishTPU.class)
                    )
            );

            aServices.add(
                    pUtility.addServiceLogic(
                            HW_PLATFORM_S1_MT6737T, ServiceType.CUSTOMIZE,
                            new DefaultServiceLogicFactory(S1MT6737TCust.class)
                    )
            );

            aServices.add(
                    pUtility.addServiceLogic(
                            HW_PLATFORM_S1_MT6737T, ServiceType.ACTIVATION,
                            new DefaultServiceLogicFactory(S1MT6737TActivation.class)
                    )
            );

            aServices.add(
                    pUtility.addServiceLogic(
                            HW_PLATFORM_S1_MT6737T, ServiceType.THEFT_PROTECTION_UNLOCK,
                            new DefaultServiceLogicFactory(S1MT6737TTPU.class)
                    )
            );
        }
    }

    /**
     * Configures the platform key with the MT6737T hardware platform in the
     * platform description service
     *
     * @param pContext
     * @return true if set
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        boolean vResult = false;
        // When no description service is registered, this returns false without any side effect,
        // and registration then waits for the listener to report one.
        final ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            // The service object is released right after configuring, so this bundle holds no
            // lasting reference to it.
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_MT6737T);
            pContext.ungetService(vDescriptionService);
            vResult = true;
        }

        return vResult;
    }

    /**
     * Removes the platform key from the platform description service
     *
     * @param pContext
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        // When no description service can be found, there is nothing to unconfigure and the method
        // simply returns.
        final ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregisters all services
     */
    private synchronized void unregisterServices() {
        // Runs under the same lock as registerServices, so a registration round and this cleanup
        // never interleave. Clearing the list afterwards reopens the isEmpty guard, so a later
        // REGISTERED event can register again.
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }

        aServices.clear();
    }

    /**
     * The context is taken from this class's bundle because the callback receives none. Only
     * REGISTERED and UNREGISTERING are handled; any other event type is ignored, and on
     * UNREGISTERING the platform key is left as is.
     */
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }
    }
}
