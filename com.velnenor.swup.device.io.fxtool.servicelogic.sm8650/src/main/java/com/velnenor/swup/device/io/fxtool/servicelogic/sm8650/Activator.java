/*
 * Bundle activator that waits for a hardware platform description service, configures it with this
 * platform's key and name, and then registers a platform identificator and one service-logic
 * factory per supported service type. Registration is attempted once in start and again on every
 * REGISTERED event for the description service, so it works whichever bundle comes up first. The
 * identificator and the service-logic registrations are kept in fields, and guards on them keep
 * repeated attempts from registering twice. An UNREGISTERING event removes both kinds of
 * registration, while stop removes the service logics and unconfigures the platform key.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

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

public class Activator implements BundleActivator, ServiceListener {

    /**
     * Key passed to both configure and unconfigure, so stop removes exactly the entry that
     * setPlatformDescription created.
     */
    private static final String PLATFORM_KEY = "ASAHI";
    /**
     * Used both as the value configured for PLATFORM_KEY and as the platform name under which the
     * identificator and every service logic are registered.
     */
    private static final String HW_PLATFORM_FXT_SM8650 = "HW_PLATFORM_FXT_SM8650";
    /**
     * Registrations made by registerServices. An empty list means "not registered yet", and both
     * methods that touch it are synchronized because start and framework events can run on
     * different threads.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();
    /**
     * Null means no identificator is currently registered.
     */
    private ServiceRegistration<?> aPlatformIdentificator;

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // Matches only services published under the HWPlatformDescriptionService class name, so
        // serviceChanged sees events for that service alone.
        Filter vFilter = FrameworkUtil.createFilter("(objectClass="
            + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the first lookup, so a description service that appears
        // right after the lookup still triggers registration through serviceChanged. If both paths
        // fire, the null and empty-list guards turn the second attempt into a no-op.
        pContext.addServiceListener(this, vFilter.toString());
        // With no description service available, nothing is registered here and registration is
        // left to the listener.
        if (setPlatformDescription(pContext)) {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);
            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }
    }

    @Override
    public void stop(BundleContext pContext) {
        // The listener is removed first so that an event arriving during teardown cannot register
        // the service logics again after they are removed.
        pContext.removeServiceListener(this);
        unregisterServices();
        // Unconfigures only when a description service is still present; otherwise the step is
        // skipped silently.
        unsetPlatformDescription(pContext);
    }

    private void registerPlatformIdentificator(ServiceLogicUtility pUtility) {
        // Guard keeps start and repeated REGISTERED events from registering more than one
        // identificator.
        if (aPlatformIdentificator == null) {
            aPlatformIdentificator = pUtility.addPlatformSpecificIdentificator(HW_PLATFORM_FXT_SM8650,
                new FXTSM8650PlatformIdentificator());
        }
    }

    /**
     * Registers the service logics of this platform, unless already registered.
     *
     * @param pUtility the utility used for the registration.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        // Registers 28 service types in one pass. A later call, with the same utility or a new
        // one, does nothing until unregisterServices has cleared the list.
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.UPDATE,
                new DefaultServiceLogicFactory(FXTSM8650SU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.UPDATE_CONTENT_ERASE,
                new DefaultServiceLogicFactory(FXTSM8650SUCE.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.REFURBISH,
                new DefaultServiceLogicFactory(FXTSM8650Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.REFURBISH_TPU,
                new DefaultServiceLogicFactory(FXTSM8650RefurbishTPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.CUSTOMIZE,
                new DefaultServiceLogicFactory(FXTSM8650Cust.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.ACTIVATION,
                new DefaultServiceLogicFactory(FXTSM8650Activation.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.EMBEDDED_TEST_SOFTWARE,
                new DefaultServiceLogicFactory(FXTSM8650ETS.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.SET_HW_COLOR_ID,
                new DefaultServiceLogicFactory(FXTSM8650SetHWColorId.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.AGED_BATTERY_RESET,
                new DefaultServiceLogicFactory(FXTSM8650AgedBatteryReset.class)));
            // QXDM, QXDM_AND_USB_ENABLE_ONCE and QXDM_AND_USB_DISABLE each get their own
            // registration and factory, but all three build FXTSM8650QxDM. The TAM and USB
            // charging pairs below follow the same pattern.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.QXDM,
                new DefaultServiceLogicFactory(FXTSM8650QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                new DefaultServiceLogicFactory(FXTSM8650QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.QXDM_AND_USB_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8650QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                new DefaultServiceLogicFactory(FXTSM8650TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8650TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.USB_CHARGING_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8650SetUSBCharging.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.USB_CHARGING_ENABLE,
                new DefaultServiceLogicFactory(FXTSM8650SetUSBCharging.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.MULTIPLE_LOCK_RESET,
                new DefaultServiceLogicFactory(FXTSM8650MLR.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.THEFT_PROTECTION_UNLOCK,
                new DefaultServiceLogicFactory(FXTSM8650TPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.UPLOAD_RCA_DATA,
                new DefaultServiceLogicFactory(FXTSM8650UploadRCAData.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.ONLINE_EMBEDDED_TEST_SOFTWARE,
                new DefaultServiceLogicFactory(FXTSM8650OETS.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.WRITE_SPC,
                new DefaultServiceLogicFactory(FXTSM8650WriteSPC.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.SERVICE_MENU_ENABLE,
                new DefaultServiceLogicFactory(FXTSM8650ServiceMenuEnable.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.SERVICE_MENU_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8650ServiceMenuDisable.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.ESIM_PROFILE_WIPE,
                new DefaultServiceLogicFactory(FXTSM8650WipeESIM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.ADVANCED_CALIBRATION,
                new DefaultServiceLogicFactory(FXTSM8650AdvancedCalibration.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.REPAIR_MODE_ENABLE,
                new DefaultServiceLogicFactory(FXTSM8650RepairModeEnable.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.REPAIR_MODE_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8650RepairModeDisable.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8650,
                ServiceType.WATER_LEVEL_ADJUSTMENT_ANGLE_RESET,
                new DefaultServiceLogicFactory(FXTSM8650WaterLevelAdjustmentAngleReset.class)));
        }
    }

    /**
     * Configures the platform description service with the platform key and HW_PLATFORM.
     *
     * @param pContext the BundleContext.
     * @return true if the platform description is correctly configured.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        // getServiceReference returns a single reference, or null when no such service is
        // registered.
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_FXT_SM8650);
            // The service object is released immediately after configure rather than held for the
            // bundle's lifetime.
            pContext.ungetService(vDescriptionService);
            return true;
        }
        // False tells the caller not to register anything yet.
        return false;
    }

    /**
     * Unconfigures the platform key.
     *
     * @param pContext the BundleContext.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Remove the service logics.
     */
    private synchronized void unregisterServices() {
        // Each registration is unregistered, and the list is then cleared so a later
        // registerServices call can register everything again.
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    /**
     * Remove the platform identificator.
     */
    private void unregisterPlatformIdentificator() {
        // The null check, together with the reset below, makes repeated UNREGISTERING events
        // harmless.
        if (aPlatformIdentificator != null) {
            aPlatformIdentificator.unregister();
            aPlatformIdentificator = null;
        }
    }

    /**
     * Listens for events sent by the OSGi framework.
     *
     * @param pEvent the event sent by the framework.
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        // Because of the filter, every event here concerns the description service. Event types
        // other than REGISTERED and UNREGISTERING, such as MODIFIED, are ignored.
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The callback receives no BundleContext, so it is taken from the bundle that loaded
            // this class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                ServiceLogicUtility vServiceLogicUtility =
                    new ServiceLogicUtility(vBundle.getBundleContext());
                registerPlatformIdentificator(vServiceLogicUtility);
                registerServices(vServiceLogicUtility);
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // Removes the identificator and the service logics. No unconfigure call is made on
            // this path.
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }
}
