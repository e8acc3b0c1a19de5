/*
 * Registers this platform's service logic with the OSGi framework once a
 * HWPlatformDescriptionService is available, and withdraws it when that service is unregistered or
 * the bundle stops. start listens for registrations of that service before looking it up, so a
 * service that appears after the lookup still triggers setup through serviceChanged. Both paths
 * call setPlatformDescription and then, only if a description service was found, registerServices,
 * which fills aServices. unregisterServices empties the list so a later registration event can
 * fill it again. stop removes the listener first, then unregisters the services and unconfigures
 * the platform key.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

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

/*
 * Bundle activator class
 *
 */
public class Activator implements BundleActivator, ServiceListener {
    /**
     * Key passed to both configure and unconfigure on the description service; the same value must
     * be used for both so that stop undoes what start or serviceChanged set.
     */
    private static final String PLATFORM_KEY = "KABINI_SM30";
    /**
     * Platform identifier given to configure and to every addServiceLogic call, which ties each
     * registered service logic to this platform.
     */
    private static final String HW_PLATFORM_S1_MT6755SM30 = "HW_PLATFORM_S1_MT6755SM30";
    /**
     * Holds the registrations returned by addServiceLogic so unregisterServices can undo them. An
     * empty list is what allows registerServices to act, so the list also serves as the registered
     * flag. Both methods that touch it are synchronized because start and serviceChanged can each
     * reach it.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // Matches only HWPlatformDescriptionService registrations; createFilter throws
        // InvalidSyntaxException on a malformed string, and start passes that on to the framework.
        Filter vFilter = FrameworkUtil.createFilter(
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup below, so a description service registered in
        // between still reaches serviceChanged. If both paths succeed, the isEmpty guard in
        // registerServices stops the second one from registering duplicates.
        pContext.addServiceListener(this, vFilter.toString());
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext pContext) {
        // Removing the listener first keeps serviceChanged from registering services again while
        // they are being torn down.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Register all the services offered by this bundle.
     *
     * @param pUtility the ServiceLogicUtility for the HW platform.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        // Skips the whole block when services are already registered. For example, if start and a
        // REGISTERED event both succeed, each service type is still registered only once.
        if (aServices.isEmpty()) {
            // Each call registers one factory for one service type on this platform, and each
            // factory is given the service logic class it creates.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MT6755SM30SU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30,
                    ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MT6755SM30SUCE.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MT6755SM30MSCL.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30,
                    ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MT6755SM30Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30,
                    ServiceType.REFURBISH_TPU,
                    new DefaultServiceLogicFactory(S1MT6755SM30RefurbishTPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MT6755SM30Cust.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MT6755SM30Activation.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30, ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(S1MT6755SM30TPU.class)));
            // Enabling and disabling type approval mode both map to S1MT6755SM30TAM, so the ten
            // registrations come from nine classes.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30, ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(S1MT6755SM30TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6755SM30, ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(S1MT6755SM30TAM.class)));
        }
    }

    /**
     * Set the platform description for this HW platform ("KABINI_SM30").
     *
     * @param pContext the associated BundleContext.
     * @return boolean true if able to set the platform description.
     */

    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService;

        // A null reference means no description service is registered yet; the method then returns
        // false and the caller skips registration.
        vDescriptionService = pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            // Binds PLATFORM_KEY to this platform's identifier. ungetService follows at once, so
            // the bundle does not keep the service in use.
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_MT6755SM30);
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Unset the platform description when this bundle stops.
     *
     * @param pContext the associated BundleContext.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService;

        vDescriptionService = pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            // Only the key is needed to remove the binding. If no description service is
            // registered at stop, nothing is unconfigured.
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregister the service logic services.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        // Clearing the list lets a later REGISTERED event refill it, since registerServices acts
        // only on an empty list.
        aServices.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The bundle context is looked up through FrameworkUtil because the activator keeps no
            // reference to the one given to start.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // Only the service registrations are withdrawn here; unsetPlatformDescription runs
            // only from stop. Event types other than REGISTERED and UNREGISTERING are ignored.
            unregisterServices();
        }
    }
}
