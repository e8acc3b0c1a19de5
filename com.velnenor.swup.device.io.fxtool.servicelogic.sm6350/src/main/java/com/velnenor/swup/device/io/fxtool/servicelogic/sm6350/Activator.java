/*
 * Publishes the SM6350 platform only while a HWPlatformDescriptionService is available. On start,
 * and again on each REGISTERED event for that service, the bundle configures the description
 * service with PLATFORM_KEY mapped to HW_PLATFORM_FXT_SM6350, then registers one platform
 * identificator and a set of service logic factories through ServiceLogicUtility. An UNREGISTERING
 * event withdraws those registrations, and stop withdraws them and also unconfigures the
 * description. The two registration fields are the shared state; synchronized methods guard them,
 * and null or empty checks make repeated registration a no-op.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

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
 * Registers the SM6350 platform identificator and service logics.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Key passed to both configure and unconfigure on the description service, so the two calls
     * always address the same entry.
     */
    private static final String PLATFORM_KEY = "LENA";
    /**
     * Platform name used in two places: as the value configured under PLATFORM_KEY, and as the
     * platform id on every identificator and service logic registration.
     */
    private static final String HW_PLATFORM_FXT_SM6350 = "HW_PLATFORM_FXT_SM6350";

    /**
     * Registrations made by registerServices. An empty list means "not registered", which is the
     * guard registerServices checks, so this list must be cleared whenever its entries are
     * unregistered.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();

    /**
     * Null means no identificator is registered; registerPlatformIdentificator and
     * unregisterPlatformIdentificator both rely on this.
     */
    private ServiceRegistration<?> aPlatformIdentificator;

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {

        // Filters on objectClass so that serviceChanged only receives events for
        // HWPlatformDescriptionService.
        Filter vFilter = FrameworkUtil.createFilter(
                "(objectClass=" +  HWPlatformDescriptionService.class.getName() + ")");

        // Listen for registration and unregistration of the HW description service.
        pContext.addServiceListener(this, vFilter.toString());

        // The listener is added before this check, so a description service that appears during
        // start is not missed. If both paths fire, the null and empty guards stop a second
        // registration. When no service exists yet, nothing is registered here and the REGISTERED
        // event does the work later.
        if (setPlatformDescription(pContext)) {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);
            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }
    }

    @Override
    public void stop(BundleContext pContext) {

        // Remove Listener for HW description services
        pContext.removeServiceListener(this);

        // Registrations are withdrawn before the description is unconfigured, so no service logic
        // stays published for a platform that is no longer configured.
        unregisterPlatformIdentificator();
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Idempotent: a second call while a registration exists keeps the existing one.
     */
    private synchronized void registerPlatformIdentificator(ServiceLogicUtility pUtility) {
        if (aPlatformIdentificator == null) {
            aPlatformIdentificator = pUtility
                    .addPlatformSpecificIdentificator(HW_PLATFORM_FXT_SM6350,
                            new FXTSM6350PlatformIdentificator());
        }
    }

    /**
     * Registers 23 factories, one per ServiceType, all under the same platform id, and only when
     * the list is empty. Together with the synchronized modifier, this means the start path and
     * serviceChanged cannot register a duplicate set.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350, ServiceType.UPDATE,
                        new DefaultServiceLogicFactory(FXTSM6350SU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                        ServiceType.UPDATE_CONTENT_ERASE,
                        new DefaultServiceLogicFactory(FXTSM6350SUCE.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.AGED_BATTERY_RESET,
                    new DefaultServiceLogicFactory(FXTSM6350AgedBatteryReset.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                        ServiceType.REFURBISH,
                        new DefaultServiceLogicFactory(FXTSM6350Refurbish.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                        ServiceType.REFURBISH_TPU,
                        new DefaultServiceLogicFactory(FXTSM6350RefurbishTPU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(FXTSM6350Cust.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(FXTSM6350Activation.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                ServiceType.SET_HW_COLOR_ID,
                new DefaultServiceLogicFactory(FXTSM6350SetHWColorId.class)));

            // The three QXDM service types share the FXTSM6350QxDM class. In the same way, both
            // type approval types share FXTSM6350TAM and both USB charging types share
            // FXTSM6350SetUSBCharging, so each of these classes is given several service types.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.QXDM,
                    new DefaultServiceLogicFactory(FXTSM6350QxDM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                    new DefaultServiceLogicFactory(FXTSM6350QxDM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.QXDM_AND_USB_DISABLE,
                    new DefaultServiceLogicFactory(FXTSM6350QxDM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(FXTSM6350TAM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(FXTSM6350TAM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.USB_CHARGING_DISABLE,
                    new DefaultServiceLogicFactory(FXTSM6350SetUSBCharging.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.USB_CHARGING_ENABLE,
                    new DefaultServiceLogicFactory(FXTSM6350SetUSBCharging.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(FXTSM6350TPU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.UPLOAD_RCA_DATA,
                    new DefaultServiceLogicFactory(FXTSM6350UploadRCAData.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.WRITE_SPC,
                    new DefaultServiceLogicFactory(FXTSM6350WriteSPC.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.SERVICE_MENU_ENABLE,
                    new DefaultServiceLogicFactory(FXTSM6350ServiceMenuEnable.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.SERVICE_MENU_DISABLE,
                    new DefaultServiceLogicFactory(FXTSM6350ServiceMenuDisable.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.ESIM_PROFILE_WIPE,
                    new DefaultServiceLogicFactory(FXTSM6350WipeESIM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.B2B_ADJUSTMENT,
                    new DefaultServiceLogicFactory(FXTSM6350B2BAdjustment.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6350,
                    ServiceType.WATER_LEVEL_ADJUSTMENT_ANGLE_RESET,
                    new DefaultServiceLogicFactory(FXTSM6350WaterLevelAdjustmentAngleReset.class)));
        }
    }

    /**
     * Returns true only when a description service reference exists; that return value decides
     * whether the callers register anything. The service object is fetched, configured and
     * released within this one call.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_FXT_SM6350);
            // Releases the service at once, so this bundle holds no reference to the service
            // object between calls.
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no description service is registered at stop time.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService  vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregisters each entry and then clears the list, so a later REGISTERED event finds it empty
     * and registers a fresh set.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    /**
     * Resets the field to null so that a later registration can happen.
     */
    private synchronized void unregisterPlatformIdentificator() {
        if (aPlatformIdentificator != null) {
            aPlatformIdentificator.unregister();
            aPlatformIdentificator = null;
        }
    }

    /**
     * Runs outside start, so it gets a context from this class's own bundle instead of a stored
     * one. Event types other than REGISTERED and UNREGISTERING, such as MODIFIED, are ignored.
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent) {

        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            Bundle vBundle = FrameworkUtil.getBundle(this.getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(
                        vBundle.getBundleContext());
                registerPlatformIdentificator(vServiceLogicUtility);
                registerServices(vServiceLogicUtility);
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // Only withdraws the registrations made by this bundle.
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }

}
