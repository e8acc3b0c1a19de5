/*
 * Registers the SM8550 platform identificator and its service-logic factories with the OSGi
 * framework once a HWPlatformDescriptionService is available. start listens for that service type
 * and, if one is already present, maps two platform keys to the SM8550 platform name and then
 * registers everything through a ServiceLogicUtility. serviceChanged repeats those steps when such
 * a service registers, and withdraws the registrations when it unregisters. stop removes the
 * listener, withdraws all registrations and removes the key mappings. The two registration fields
 * are the shared state, and their empty or null guards stop the start path and the event path from
 * registering twice.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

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

public class Activator implements BundleActivator, ServiceListener
{
    private static final String PLATFORM_KEY_YODO = "YODO";
    private static final String PLATFORM_KEY_YODO_NJOP = "YODO_NJOP";
    private static final String HW_PLATFORM_FXT_SM8550 = "HW_PLATFORM_FXT_SM8550";

    /**
     * Holds one registration per service type in registerServices; it is empty exactly when
     * nothing is registered, and that emptiness is the guard registerServices checks.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();
    /**
     * Null while no identificator is registered; registerPlatformIdentificator and
     * unregisterPlatformIdentificator test it so both calls can be repeated.
     */
    private ServiceRegistration<?> aPlatformIdentificator;

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException
    {
        // The filter limits serviceChanged to events for HWPlatformDescriptionService, so only
        // that service's arrival and departure drive registration.
        Filter vFilter = FrameworkUtil.createFilter("(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the service is looked up, so a description service that
        // registers after the check still triggers registration through serviceChanged; if both
        // paths run, the guards keep the work from being done twice.
        pContext.addServiceListener(this, vFilter.toString());

        // setPlatformDescription returns false when no description service exists yet, and in that
        // case nothing is registered until a REGISTERED event arrives.
        if (setPlatformDescription(pContext))
        {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);
            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }
    }

    @Override
    public void stop(BundleContext pContext)
    {
        // The listener is removed first, so no event can run registration again while the
        // registrations below are being withdrawn.
        pContext.removeServiceListener(this);
        unregisterPlatformIdentificator();
        unregisterServices();
        // This does nothing if the description service has already gone.
        unsetPlatformDescription(pContext);
    }

    /**
     * Repeated calls are no-ops while aPlatformIdentificator is non-null, so the start path and
     * the event path together still create only one identificator.
     */
    private void registerPlatformIdentificator(ServiceLogicUtility pUtility)
    {
        if (aPlatformIdentificator == null)
        {
            aPlatformIdentificator = pUtility.addPlatformSpecificIdentificator(
                    HW_PLATFORM_FXT_SM8550, new FXTSM8550PlatformIdentificator());
        }
    }

    /**
     * Synchronized because it can run from start and from the framework's event delivery. The
     * isEmpty guard registers the whole set of 27 service types once, and does so again only after
     * unregisterServices has cleared the list.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility)
    {
        if (aServices.isEmpty())
        {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.UPDATE, new DefaultServiceLogicFactory(FXTSM8550SU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.UPDATE_CONTENT_ERASE, new DefaultServiceLogicFactory(FXTSM8550SUCE.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.REFURBISH, new DefaultServiceLogicFactory(FXTSM8550Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.REFURBISH_TPU, new DefaultServiceLogicFactory(FXTSM8550RefurbishTPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.CUSTOMIZE, new DefaultServiceLogicFactory(FXTSM8550Cust.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.ACTIVATION, new DefaultServiceLogicFactory(FXTSM8550Activation.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.EMBEDDED_TEST_SOFTWARE, new DefaultServiceLogicFactory(FXTSM8550ETS.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.SET_HW_COLOR_ID, new DefaultServiceLogicFactory(FXTSM8550SetHWColorId.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.AGED_BATTERY_RESET, new DefaultServiceLogicFactory(FXTSM8550AgedBatteryReset.class)));

            // The same FXTSM8550QxDM class is registered under three service types, and each
            // registration gets its own factory instance. The TAM and USB-charging classes below
            // are paired with their types in the same way.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.QXDM, new DefaultServiceLogicFactory(FXTSM8550QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.QXDM_AND_USB_ENABLE_ONCE, new DefaultServiceLogicFactory(FXTSM8550QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.QXDM_AND_USB_DISABLE, new DefaultServiceLogicFactory(FXTSM8550QxDM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.TYPE_APPROVAL_MODE_ENABLE, new DefaultServiceLogicFactory(FXTSM8550TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.TYPE_APPROVAL_MODE_DISABLE, new DefaultServiceLogicFactory(FXTSM8550TAM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.USB_CHARGING_DISABLE, new DefaultServiceLogicFactory(FXTSM8550SetUSBCharging.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.USB_CHARGING_ENABLE, new DefaultServiceLogicFactory(FXTSM8550SetUSBCharging.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.MULTIPLE_LOCK_RESET, new DefaultServiceLogicFactory(FXTSM8550MLR.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.THEFT_PROTECTION_UNLOCK, new DefaultServiceLogicFactory(FXTSM8550TPU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.UPLOAD_RCA_DATA, new DefaultServiceLogicFactory(FXTSM8550UploadRCAData.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.ONLINE_EMBEDDED_TEST_SOFTWARE, new DefaultServiceLogicFactory(FXTSM8550OETS.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.WRITE_SPC, new DefaultServiceLogicFactory(FXTSM8550WriteSPC.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.SERVICE_MENU_ENABLE, new DefaultServiceLogicFactory(FXTSM8550ServiceMenuEnable.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.SERVICE_MENU_DISABLE, new DefaultServiceLogicFactory(FXTSM8550ServiceMenuDisable.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.ESIM_PROFILE_WIPE, new DefaultServiceLogicFactory(FXTSM8550WipeESIM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.ADVANCED_CALIBRATION, new DefaultServiceLogicFactory(FXTSM8550AdvancedCalibration.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.SERIAL_NUMBER_UPDATE, new DefaultServiceLogicFactory(FXTSM8550SerialNumberUpdate.class)));
            // This is the last of the 27 registrations. A type added here is also withdrawn by
            // unregisterServices, because every entry goes into aServices.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8550,
                    ServiceType.WATER_LEVEL_ADJUSTMENT_ANGLE_RESET,
                    new DefaultServiceLogicFactory(FXTSM8550WaterLevelAdjustmentAngleReset.class)));
        }
    }

    /**
     * Maps both platform keys to the SM8550 platform name on the description service and returns
     * true only when such a service was found, which is the signal callers use to go on with
     * registration. If several description services exist, getServiceReference picks a single one
     * by OSGi ranking rules.
     */
    private boolean setPlatformDescription(BundleContext pContext)
    {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null)
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_YODO, HW_PLATFORM_FXT_SM8550);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_YODO_NJOP, HW_PLATFORM_FXT_SM8550);
            // ungetService releases the use taken by getService, so the bundle holds no reference
            // to the service after configuring it.
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Reverses setPlatformDescription by removing both key mappings; if no description service is
     * registered, it returns without doing anything.
     */
    private void unsetPlatformDescription(BundleContext pContext)
    {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null)
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_YODO);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_YODO_NJOP);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Synchronized with registerServices so that a registration pass and a withdrawal pass cannot
     * interleave on aServices.
     */
    private synchronized void unregisterServices()
    {
        for (ServiceRegistration<?> vServiceRegistration : aServices)
        {
            vServiceRegistration.unregister();
        }
        // Clearing the list re-arms the isEmpty guard in registerServices for a later REGISTERED
        // event.
        aServices.clear();
    }

    private void unregisterPlatformIdentificator()
    {
        if (aPlatformIdentificator != null)
        {
            aPlatformIdentificator.unregister();
            // Resetting the field to null allows registerPlatformIdentificator to create a new
            // identificator later.
            aPlatformIdentificator = null;
        }
    }

    /**
     * Receives only the events that match the filter set in start. MODIFIED and other event types
     * match neither branch and are ignored.
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent)
    {
        if (pEvent.getType() == ServiceEvent.REGISTERED)
        {
            // The activator does not keep the BundleContext from start, so it obtains the context
            // again through its own bundle.
            Bundle vBundle = FrameworkUtil.getBundle(this.getClass());
            if (setPlatformDescription(vBundle.getBundleContext()))
            {
                ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(vBundle.getBundleContext());
                registerPlatformIdentificator(vServiceLogicUtility);
                registerServices(vServiceLogicUtility);
            }
        }
        else if (pEvent.getType() == ServiceEvent.UNREGISTERING)
        {
            // Both registration sets are withdrawn here, but the listener stays in place, so a
            // description service that registers later brings them back.
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }
}
