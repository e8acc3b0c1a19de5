/*
 * Makes this bundle's MSM8996 service logics available once a HWPlatformDescriptionService exists.
 * It maps five platform keys to the HW_PLATFORM_S1_MSM8996 identifier in that service, then
 * registers one service-logic factory per supported ServiceType under the same identifier. start
 * checks for the description service at once and also listens for it, so registration happens
 * whether the service is present at start or appears later. serviceChanged repeats the same two
 * steps on REGISTERED and withdraws the registrations on UNREGISTERING. All registrations are kept
 * in aServices: registerServices fills it only when it is empty, unregisterServices empties it,
 * and stop undoes everything in reverse order.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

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
 * Bundle activator for the S1 Service Logic of Qualcomm's MSM8996 Platform.
 */
public class Activator implements BundleActivator,
        ServiceListener {

    /**
     * Platform keys that setPlatformDescription maps to HW_PLATFORM_S1_MSM8996 and
     * unsetPlatformDescription removes again; a key added here needs a matching configure call and
     * unconfigure call in those two methods.
     */
    private static final String PLATFORM_KEY_TONE = "TONE";
    private static final String PLATFORM_KEY_TONE_R2 = "TONE_R2";
    private static final String PLATFORM_KEY_TONE_R3 = "TONE_R3";
    private static final String PLATFORM_KEY_LOIRE = "LOIRE";
    private static final String PLATFORM_KEY_LOIRE_2H_1_0 = "LOIRE_2H_1_0";

    /**
     * Platform identifier shared by the platform key mappings and by every service-logic
     * registration, so both sides use this one value.
     */
    private static final String HW_PLATFORM_S1_MSM8996 = "HW_PLATFORM_S1_MSM8996";

    /**
     * Registrations made by registerServices. The list also serves as the "already registered"
     * flag, because registerServices adds nothing while it is non-empty. It is read and changed
     * only inside the two synchronized methods.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    /**
     * Start the activator
     * @param pContext The context
     */
    public void start(BundleContext pContext)
            throws InvalidSyntaxException {
        // The listener is added before the immediate check below, so a description service
        // registered in between still triggers serviceChanged. If both paths then register, the
        // empty-list guard in registerServices stops the second call from adding duplicates.
        Filter vFilter = FrameworkUtil
            .createFilter("(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        pContext.addServiceListener(this, vFilter.toString());

        // Register service
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    /**
     * Stop the activator
     * @param pContext The context
     */
    public void stop(BundleContext pContext) {
        // The listener is removed first so that no REGISTERED event can re-register services
        // during teardown. The registrations are then withdrawn before the platform keys they are
        // filed under are unconfigured.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Registers seventeen factories, each pairing a ServiceType with the class built for it under
     * HW_PLATFORM_S1_MSM8996, and records each returned registration for unregistering. It is
     * synchronized with unregisterServices because serviceChanged may run on a framework thread
     * while start or stop is running. The isEmpty guard turns a repeated call, for example one
     * from start and one from a REGISTERED event, into a no-op.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        if (aServices.isEmpty()) {
            aServices
                .add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8996,
                    ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MSM8996SU.class)));
            aServices
                .add(pUtility
                    .addServiceLogic(
                        HW_PLATFORM_S1_MSM8996,
                        ServiceType.UPDATE_CONTENT_ERASE,
                        new DefaultServiceLogicFactory(S1MSM8996SUCE.class)));
            aServices.add(pUtility.addServiceLogic(
                HW_PLATFORM_S1_MSM8996,
                ServiceType.MEM_STICK_CONTENT_LOAD,
                new DefaultServiceLogicFactory(S1MSM8996MSCL.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8996,
                ServiceType.REFURBISH,
                new DefaultServiceLogicFactory(S1MSM8996Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8996,
                ServiceType.REFURBISH_TPU,
                new DefaultServiceLogicFactory(S1MSM8996RefurbishTPU.class)));
            aServices.add(pUtility
                .addServiceLogic(
                    HW_PLATFORM_S1_MSM8996,
                    ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM8996Cust.class)));
            aServices
                .add(pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8996,
                    ServiceType.FIRMWARE_UPDATE,
                    new DefaultServiceLogicFactory(S1MSM8996FWU.class)));
            aServices
                .add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8996,
                    ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM8996Activation.class)));
            aServices
                .add(pUtility
                    .addServiceLogic(
                        HW_PLATFORM_S1_MSM8996,
                        ServiceType.EMBEDDED_TEST_SOFTWARE,
                        new DefaultServiceLogicFactory(S1MSM8996ETS.class)));
            aServices
                .add(pUtility
                    .addServiceLogic(
                        HW_PLATFORM_S1_MSM8996,
                        ServiceType.THEFT_PROTECTION_UNLOCK,
                        new DefaultServiceLogicFactory(S1MSM8996TPU.class)));
            aServices.add(pUtility
                .addServiceLogic(
                    HW_PLATFORM_S1_MSM8996,
                    ServiceType.QXDM,
                    new DefaultServiceLogicFactory(S1MSM8996QxDM.class)));
            aServices.add(
                pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8996,
                    ServiceType.SET_HW_COLOR_ID,
                    new DefaultServiceLogicFactory(S1MSM8996SetHWColorId.class)));
            aServices.add(
                pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8996,
                    ServiceType.AGED_BATTERY_RESET,
                    new DefaultServiceLogicFactory(S1MSM8996AgedBatteryReset.class)));
            aServices
                .add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8996,
                    ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(S1MSM8996TAM.class)));
            // Both type-approval services use the same S1MSM8996TAM class. QXDM,
            // QXDM_AND_USB_ENABLE_ONCE and QXDM_AND_USB_DISABLE below all use S1MSM8996QxDM, so
            // the factory class alone does not tell these service types apart.
            aServices
                .add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8996,
                    ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(S1MSM8996TAM.class)));
            aServices.add(
                pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8996,
                    ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                    new DefaultServiceLogicFactory(S1MSM8996QxDM.class)));
            aServices.add(
                pUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8996,
                    ServiceType.QXDM_AND_USB_DISABLE,
                    new DefaultServiceLogicFactory(S1MSM8996QxDM.class)));
        }
    }

    /**
     * When no HWPlatformDescriptionService is registered, it configures nothing and returns false,
     * and callers then skip registering service logics. Otherwise it maps each of the five
     * platform keys to HW_PLATFORM_S1_MSM8996 and returns true.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_TONE, HW_PLATFORM_S1_MSM8996);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_TONE_R2, HW_PLATFORM_S1_MSM8996);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_TONE_R3, HW_PLATFORM_S1_MSM8996);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_LOIRE, HW_PLATFORM_S1_MSM8996);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_LOIRE_2H_1_0,
                HW_PLATFORM_S1_MSM8996);
            // Releases the service object obtained above once the mappings are made, so the bundle
            // holds no lasting use of it between calls.
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Mirror of setPlatformDescription, used by stop: it removes the five key mappings if the
     * description service is still registered, and does nothing otherwise.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_TONE);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_TONE_R2);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_TONE_R3);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_LOIRE);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_LOIRE_2H_1_0);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregisters every recorded registration and clears the list, so a later registerServices
     * call can register again; on an empty list it does nothing.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    /**
     * Monitoring service change event
     * @param pEvent Service event
     */
    public void serviceChanged(ServiceEvent pEvent) {

        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The event carries no BundleContext, so the context is taken from the bundle that
            // loaded this class. Other event types, such as MODIFIED, match neither branch and are
            // ignored.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        }
        else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // Only the service-logic registrations are withdrawn on this path; the platform keys
            // are not unconfigured here, and a later REGISTERED event runs both steps again.
            unregisterServices();
        }
    }
}
