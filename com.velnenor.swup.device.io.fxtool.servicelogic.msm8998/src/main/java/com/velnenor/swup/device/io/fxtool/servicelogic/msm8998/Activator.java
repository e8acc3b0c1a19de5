/*
 * Registers this bundle's FX tool service logics for one hardware platform with the OSGi
 * framework, but only once a hardware platform description service is available. On start, and
 * whenever such a service is registered, the platform key is configured in that service and a
 * factory for each supported service type is added through ServiceLogicUtility. The returned
 * registrations go into one list shared by the start path and the listener callback. When the
 * description service is unregistered the registrations are withdrawn; stop also removes the
 * listener and the platform key.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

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
 * The activator class controls the plug-in life cycle.
 *
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Key under which the platform name is stored in the description service; stop removes the
     * entry by this same key.
     */
    private static final String PLATFORM_KEY = "YOSHINO";
    /**
     * Platform name written into the description service and also the platform that every service
     * logic below is registered for, so one value serves both roles.
     */
    private static final String HW_PLATFORM_FXT_MSM8998 = "HW_PLATFORM_FXT_MSM8998";

    /**
     * Registrations handed back by addServiceLogic; an empty list means nothing is registered. It
     * is read and changed only inside the two synchronized methods, since both the thread running
     * start or stop and the thread delivering service events can reach it.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();


    /**
     * Register the service logic with the service logic utility.
     */
    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // The filter limits the listener to events about HWPlatformDescriptionService;
        // createFilter also checks the syntax and throws InvalidSyntaxException if it is
        // malformed.
        Filter vFilter = FrameworkUtil.createFilter(
            "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup so that a description service registered after
        // this point still triggers registration. If both paths end up registering, the empty-list
        // check in registerServices lets only the first one add services.
        pContext.addServiceListener(this, vFilter.toString());
        // With no description service yet, nothing is registered here and the later REGISTERED
        // event does the work.
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    /**
     * Tears down in reverse order: the listener goes first so no event can register the services
     * again while they are being withdrawn, then the registrations, then the platform key.
     */
    @Override
    public void stop(BundleContext pContext) {
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Adds one factory per supported service type, 21 in all, and keeps each registration for
     * later removal. A class may serve several types: FXTMSM8998QxDM is registered for three QXDM
     * types, and FXTMSM8998TAM and FXTMSM8998SetUSBCharging each for an enable and disable pair.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        // Skips the whole block when registrations already exist, so a second call from start or
        // serviceChanged adds no duplicates.
        if (aServices.isEmpty()) {
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.UPDATE,
                                     new DefaultServiceLogicFactory(FXTMSM8998SU.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.UPDATE_CONTENT_ERASE,
                                     new DefaultServiceLogicFactory(FXTMSM8998SUCE.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.MEM_STICK_CONTENT_LOAD,
                                     new DefaultServiceLogicFactory(FXTMSM8998MSCL.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.REFURBISH,
                                     new DefaultServiceLogicFactory(FXTMSM8998Refurbish.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.REFURBISH_TPU,
                                     new DefaultServiceLogicFactory(FXTMSM8998RefurbishTPU.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.CUSTOMIZE,
                                     new DefaultServiceLogicFactory(FXTMSM8998Cust.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.FIRMWARE_UPDATE,
                                     new DefaultServiceLogicFactory(FXTMSM8998FWU.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.ACTIVATION,
                                     new DefaultServiceLogicFactory(FXTMSM8998Activation.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.EMBEDDED_TEST_SOFTWARE,
                                     new DefaultServiceLogicFactory(FXTMSM8998ETS.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.THEFT_PROTECTION_UNLOCK,
                                     new DefaultServiceLogicFactory(FXTMSM8998TPU.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.SET_HW_COLOR_ID,
                                     new DefaultServiceLogicFactory(FXTMSM8998SetHWColorId.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.AGED_BATTERY_RESET,
                                     new DefaultServiceLogicFactory(FXTMSM8998AgedBatteryReset.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.QXDM,
                                     new DefaultServiceLogicFactory(FXTMSM8998QxDM.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                                     new DefaultServiceLogicFactory(FXTMSM8998QxDM.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.QXDM_AND_USB_DISABLE,
                                     new DefaultServiceLogicFactory(FXTMSM8998QxDM.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                                     new DefaultServiceLogicFactory(FXTMSM8998TAM.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                                     new DefaultServiceLogicFactory(FXTMSM8998TAM.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.SET_BOOT_LOADER_STATUS_LOCK,
                                     new DefaultServiceLogicFactory(FXTMSM8998BLSL.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.USB_CHARGING_DISABLE,
                                     new DefaultServiceLogicFactory(FXTMSM8998SetUSBCharging.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.USB_CHARGING_ENABLE,
                                     new DefaultServiceLogicFactory(FXTMSM8998SetUSBCharging.class)));
            aServices.add(
                pUtility.addServiceLogic(HW_PLATFORM_FXT_MSM8998,
                                     ServiceType.UPLOAD_RCA_DATA,
                                     new DefaultServiceLogicFactory(FXTMSM8998UploadRCAData.class)));
        }
    }

    /**
     * Writes the platform key into the description service and reports whether one was found;
     * false leaves the services unregistered. The service is released with ungetService right
     * after use, so this bundle keeps no lasting hold on it.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_FXT_MSM8998);
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Counterpart to setPlatformDescription that removes the key; it does nothing when no
     * description service is registered.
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

    private synchronized void unregisterServices() {
        // Each stored registration is unregistered; on an empty list the loop does nothing.
        for (ServiceRegistration<?> vServiceRegistration: aServices) {
            vServiceRegistration.unregister();
        }
        // Clearing the list lets a later registerServices pass its empty check and register
        // afresh.
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        // REGISTERED repeats the start path and UNREGISTERING withdraws the registrations;
        // MODIFIED and any other event type is ignored.
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The listener keeps no BundleContext, so the context is taken from the bundle that
            // loaded this class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }
    }
}
