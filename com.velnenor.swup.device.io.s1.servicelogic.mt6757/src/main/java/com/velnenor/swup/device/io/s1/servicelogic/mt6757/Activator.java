/*
 * Bundle activator that ties the MT6757 service logics to the hardware platform description
 * service. On start, and again whenever such a service is registered later, it configures that
 * service with the platform key and the MT6757 setting. Only if that succeeds does it register ten
 * service-logic factories, keeping the registrations in a shared list. When the description
 * service is unregistering, or the bundle stops, the registrations are withdrawn; stop also
 * removes the listener and unconfigures the platform key. Registering and unregistering are
 * synchronized on the activator, so the listener thread and start or stop cannot interleave on the
 * list.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6757;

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
 * This is the MEKONG S1 service logic bundle activator.
 */
public class Activator implements BundleActivator, ServiceListener {
    // Platform key: identifies the service logic platform
    private static final String PLATFORM_KEY = "MEKONG";
    // Process setting: used when dealing with HWPlatformDescriptionService on platform
    private static final String HW_PLATFORM_S1_MT6757 = "HW_PLATFORM_S1_MT6757";
    /**
     * Holds the registrations made by registerServices. An empty list means nothing is registered,
     * which lets registerServices run at most once until unregisterServices clears it.
     */
    private final List<ServiceRegistration<?>> aServices = new LinkedList<>();

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        Filter vFilter = FrameworkUtil.createFilter("(objectClass="
                + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup in setPlatformDescription, so a description
        // service that appears after that lookup is still handled through serviceChanged.
        pContext.addServiceListener(this, vFilter.toString());

        // If no description service exists yet, nothing is registered here; a later REGISTERED
        // event in serviceChanged completes the same steps.
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    @Override
    public void stop(BundleContext pContext) {
        // The listener is removed first so that no event can register the service logics again
        // while they are being withdrawn.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        // Guards against double registration, since both start and serviceChanged can reach this
        // method, for example when the description service appears between adding the listener and
        // the lookup in start.
        if (aServices.isEmpty()) {
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MT6757SU.class)));
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MT6757SUCE.class)));
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MT6757MSCL.class)));
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MT6757Refurbish.class)));
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.REFURBISH_TPU,
                    new DefaultServiceLogicFactory(S1MT6757RefurbishTPU.class)));
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MT6757Cust.class)));
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MT6757Activation.class)));
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(S1MT6757TPU.class)));
            // Both type-approval-mode service types, enable and disable, are backed by the same
            // class, S1MT6757TAM.
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(S1MT6757TAM.class)));
            this.aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6757, ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(S1MT6757TAM.class)));

        }
    }

    /**
     * Looks up the current description service, configures the platform key with the MT6757
     * setting and releases the service again. It returns false when no such service is registered,
     * and callers then skip registration.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_MT6757);
            // The service is released right after configure, so no reference to it is held between
            // calls.
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Counterpart of setPlatformDescription that removes the platform key; it does nothing when no
     * description service is registered.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregisters every stored registration and clears the list so that a later registerServices
     * call registers anew; on an empty list it does nothing.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        this.aServices.clear();
    }

    /**
     * Receives events only for services that match the objectClass filter set in start.
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // the HWPlatformDescriptionService became available: configure it and register the service logics
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            // The bundle's own context is fetched because the event carries none; the same
            // configure-then-register steps as in start follow.
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // On unregistration only the service-logic registrations are withdrawn; other event
            // types such as MODIFIED are ignored.
            unregisterServices();
        }
    }
}
