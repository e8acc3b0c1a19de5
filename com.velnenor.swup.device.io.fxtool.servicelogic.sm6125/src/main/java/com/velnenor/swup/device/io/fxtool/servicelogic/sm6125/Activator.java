/*
 * Registers this bundle's FXTSM6125 platform support in the OSGi service registry whenever a
 * HWPlatformDescriptionService is available. Both start and serviceChanged follow the same path.
 * First they configure the description service under the SEINE key. Then they register one
 * platform identificator and a list of service-logic factories through ServiceLogicUtility. The
 * listener is added before the first lookup, so a description service that appears later still
 * triggers registration. The null and empty checks keep the two paths from registering twice, and
 * the registrations held in two fields are dropped on stop or when the description service
 * unregisters.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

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
     * Key passed to both the configure and unconfigure calls on the description service, so the
     * two calls always address the same entry.
     */
    private static final String PLATFORM_KEY = "SEINE";

    /**
     * Platform identifier used as the configured value and as the platform argument of every
     * registration below.
     */
    private static final String HW_PLATFORM_FXT_SM6125 = "HW_PLATFORM_FXT_SM6125";

    /**
     * Registrations of the service logics. An empty list means nothing is registered, and
     * registerServices relies on that to avoid duplicates. It is read and changed only inside the
     * two synchronized methods.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();

    /**
     * Registration of the platform identificator, or null when none is registered; the null check
     * is the duplicate guard.
     */
    private ServiceRegistration<?> aPlatformIdentificator;

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // Filter limits listener callbacks to services published under the
        // HWPlatformDescriptionService class name.
        Filter vFilter = FrameworkUtil.createFilter("(objectClass=" //$NON-NLS-1$
                + HWPlatformDescriptionService.class.getName() + ")"); //$NON-NLS-1$
        // The listener goes in first so that a description service registered after this point is
        // still seen. OSGi sends no event for a service that already exists, so the call below
        // handles that case.
        pContext.addServiceListener(this, vFilter.toString());
        // Registration happens only when a description service was found and configured; otherwise
        // it waits for a REGISTERED event.
        if (setPlatformDescription(pContext)) {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);
            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }
    }

    @Override
    public void stop(BundleContext pContext) {
        // The listener is removed first so no event can re-register services while they are being
        // torn down.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Registers the identificator only if none is held, so repeated calls from start and
     * serviceChanged leave exactly one.
     */
    private void registerPlatformIdentificator(ServiceLogicUtility pUtility) {
        if (aPlatformIdentificator == null) {
            aPlatformIdentificator = pUtility.addPlatformSpecificIdentificator(HW_PLATFORM_FXT_SM6125,
                    new FXTSM6125PlatformIdentificator());
        }
    }

    /**
     * Registers one factory per service type for this platform and keeps each registration for
     * later unregistration. It runs only while the list is empty, so a second call adds nothing.
     * Several types share an implementation class: QXDM and its two USB variants use
     * FXTSM6125QxDM, both type approval mode types use FXTSM6125TAM, and both USB charging types
     * use FXTSM6125SetUSBCharging.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(FXTSM6125SU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(FXTSM6125SUCE.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(FXTSM6125Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.REFURBISH_TPU,
                    new DefaultServiceLogicFactory(FXTSM6125RefurbishTPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(FXTSM6125Cust.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(FXTSM6125Activation.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(FXTSM6125ETS.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.SET_HW_COLOR_ID,
                    new DefaultServiceLogicFactory(FXTSM6125SetHWColorId.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.AGED_BATTERY_RESET,
                    new DefaultServiceLogicFactory(FXTSM6125AgedBatteryReset.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.QXDM,
                    new DefaultServiceLogicFactory(FXTSM6125QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                    new DefaultServiceLogicFactory(FXTSM6125QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.QXDM_AND_USB_DISABLE,
                    new DefaultServiceLogicFactory(FXTSM6125QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(FXTSM6125TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(FXTSM6125TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.USB_CHARGING_DISABLE,
                    new DefaultServiceLogicFactory(FXTSM6125SetUSBCharging.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.USB_CHARGING_ENABLE,
                    new DefaultServiceLogicFactory(FXTSM6125SetUSBCharging.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.MULTIPLE_LOCK_RESET,
                    new DefaultServiceLogicFactory(FXTSM6125MLR.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(FXTSM6125TPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.UPLOAD_RCA_DATA,
                    new DefaultServiceLogicFactory(FXTSM6125UploadRCAData.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.ONLINE_EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(FXTSM6125OETS.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.SERVICE_MENU_DISABLE,
                    new DefaultServiceLogicFactory(FXTSM6125ServiceMenuDisable.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.SERVICE_MENU_ENABLE,
                    new DefaultServiceLogicFactory(FXTSM6125ServiceMenuEnable.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM6125, ServiceType.B2B_ADJUSTMENT,
                    new DefaultServiceLogicFactory(FXTSM6125B2BAdjustment.class)));
        }
    }

    /**
     * Looks up the highest-ranked description service, configures it with the platform key and
     * identifier, and releases it at once with ungetService. When no such service is registered it
     * returns false without side effects, and callers use that to skip registration.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_FXT_SM6125);
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Mirror of setPlatformDescription: removes the configuration under the platform key, and does
     * nothing if no description service is registered.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregisters every held registration, then clears the list so a later registerServices call
     * finds it empty and registers again.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    /**
     * Resetting the field to null lets registerPlatformIdentificator register it again when a new
     * description service appears.
     */
    private void unregisterPlatformIdentificator() {
        if (aPlatformIdentificator != null) {
            aPlatformIdentificator.unregister();
            aPlatformIdentificator = null;
        }
    }

    /**
     * Receives events matching the filter set in start. REGISTERED repeats the start sequence;
     * UNREGISTERING drops the identificator and services but does not unconfigure the description.
     * Other event types such as MODIFIED are ignored.
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The event carries no context, so the context is taken from the bundle that loaded
            // this class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(vBundle.getBundleContext());
                registerPlatformIdentificator(vServiceLogicUtility);
                registerServices(vServiceLogicUtility);
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }
}
