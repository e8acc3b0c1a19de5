/*
 * Registers this bundle's service logic factories for the HW_PLATFORM_FXT_SDM845 platform once a
 * HWPlatformDescriptionService is available, and removes them when that service goes away or the
 * bundle stops. On start the activator first listens for events about that service. It then tries
 * at once to map the two platform keys to the platform name, and if that works it registers one
 * factory per supported ServiceType through ServiceLogicUtility. The resulting registrations are
 * kept in one list that only synchronized methods touch, so start and a listener callback racing
 * each other still leave a single registered set. Stop withdraws them all.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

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
     * Both keys are configured to the same platform name HW_PLATFORM_FXT_SDM845 and are removed
     * again together on stop.
     */
    private static final String PLATFORM_KEY_TAMA = "TAMA";
    private static final String PLATFORM_KEY_TAMA2 = "TAMA2";
    /**
     * Used both as the value given to the description service and as the platform under which
     * every service logic below is registered.
     */
    private static final String HW_PLATFORM_FXT_SDM845 = "HW_PLATFORM_FXT_SDM845";

    /**
     * Holds the registrations returned by addServiceLogic. An empty list means nothing is
     * registered, which is the condition registerServices checks; unregisterServices empties it
     * again.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // The filter narrows the listener to events for HWPlatformDescriptionService, so
        // serviceChanged only reacts to that service appearing or going away.
        Filter vFilter = FrameworkUtil.createFilter("(objectClass="
                +HWPlatformDescriptionService.class.getName()+")");
        // The listener is added before the direct lookup, so a service registered between the two
        // steps is still seen by serviceChanged; if both paths succeed, the isEmpty check in
        // registerServices keeps the second call from registering again.
        pContext.addServiceListener(this, vFilter.toString());
        // If no description service exists yet, nothing is registered now and setup waits for a
        // REGISTERED event.
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    @Override
    public void stop(BundleContext pContext) {
        // Removing the listener first means no REGISTERED event can register services again while
        // they are being withdrawn.
        pContext.removeServiceListener(this);
        unregisterServices();
        // Skipped without error when the description service is already gone.
        unsetPlatformDescription(pContext);
    }

    /**
     * Registers one factory per ServiceType for this platform and stores each registration. It
     * does nothing while the list is non-empty, so repeated calls from start and serviceChanged
     * leave exactly one set until unregisterServices clears it.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(FXTSDM845SU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(FXTSDM845SUCE.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(FXTSDM845Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.REFURBISH_TPU,
                    new DefaultServiceLogicFactory(FXTSDM845RefurbishTPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(FXTSDM845Cust.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(FXTSDM845Activation.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(FXTSDM845ETS.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(FXTSDM845TPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.SET_HW_COLOR_ID,
                    new DefaultServiceLogicFactory(FXTSDM845SetHWColorId.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.AGED_BATTERY_RESET,
                    new DefaultServiceLogicFactory(FXTSDM845AgedBatteryReset.class)));
            // QXDM and the two QXDM_AND_USB types share one implementation class, as do the two
            // TYPE_APPROVAL_MODE types and the two USB_CHARGING types; each type still gets its
            // own registration.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.QXDM,
                    new DefaultServiceLogicFactory(FXTSDM845QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                    new DefaultServiceLogicFactory(FXTSDM845QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.QXDM_AND_USB_DISABLE,
                    new DefaultServiceLogicFactory(FXTSDM845QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(FXTSDM845TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(FXTSDM845TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.USB_CHARGING_DISABLE,
                    new DefaultServiceLogicFactory(FXTSDM845SetUSBCharging.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.USB_CHARGING_ENABLE,
                    new DefaultServiceLogicFactory(FXTSDM845SetUSBCharging.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.FIRMWARE_UPDATE,
                    new DefaultServiceLogicFactory(FXTSDM845FWU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM845, ServiceType.UPLOAD_RCA_DATA,
                    new DefaultServiceLogicFactory(FXTSDM845UploadRCAData.class)));
        }
    }

    /**
     * Maps both platform keys to HW_PLATFORM_FXT_SDM845 on the current description service.
     * Returns false when no such service is registered, which callers use to postpone registering
     * any service logic.
     */
    private static boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null)  {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_TAMA, HW_PLATFORM_FXT_SDM845);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_TAMA2, HW_PLATFORM_FXT_SDM845);
            // Balances the getService call above so the framework's use count for the service
            // returns to its earlier value.
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Removes both key mappings made by setPlatformDescription; does nothing if the description
     * service is absent.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null)  {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_TAMA);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_TAMA2);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregisters every stored registration, then empties the list so a later registerServices
     * call can register a fresh set.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The listener keeps no context of its own, so it takes the bundle context from the
            // bundle that loaded this class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }
    }
}
