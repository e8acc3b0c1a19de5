/*
 * Connects the SDM630 service logics to the platform description service for the lifetime of the
 * bundle. On start, and again whenever a HWPlatformDescriptionService is registered, it maps the
 * NILE and GANGES platform keys to HW_PLATFORM_FXT_SDM630. Only if that service was found does it
 * also register a platform identificator and one service logic per supported ServiceType. The
 * registered handles are kept in two fields so that an UNREGISTERING event of the description
 * service, or stopping the bundle, can withdraw them. The empty and null checks on those fields
 * keep repeated registration attempts from adding duplicates.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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
 * This class represents the activator for the FXT tool SDM630 bundle.
 *
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Platform keys that setPlatformDescription maps to HW_PLATFORM_FXT_SDM630 and
     * unsetPlatformDescription removes again, so both methods must use the same pair.
     */
    private static final String PLATFORM_KEY_NILE = "NILE";
    private static final String PLATFORM_KEY_GANGES = "GANGES";

    /**
     * Used both as the value configured for the two platform keys and as the platform name under
     * which the identificator and every service logic are added.
     */
    private static final String HW_PLATFORM_FXT_SDM630 = "HW_PLATFORM_FXT_SDM630";

    /**
     * Handles of the service logics added by registerServices. Empty means nothing is registered,
     * which is the condition registerServices checks before adding; unregisterServices clears the
     * list so a later registration can run again.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();
    /**
     * Handle of the platform identificator, or null while none is registered. The register and
     * unregister methods use the null state to avoid registering or unregistering it twice.
     */
    private ServiceRegistration<?> aPlatformIdentificator;

    /**
     * Activates the bundle.
     * @param pContext The bundle context
     * @throws InvalidSyntaxException when trying to listen to Hw Platform Service.
     */
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // createFilter checks the syntax up front and throws InvalidSyntaxException for a
        // malformed string, so the listener only ever receives events for
        // HWPlatformDescriptionService registrations.
        Filter vFilter = FrameworkUtil.createFilter(
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup below so that a description service registered
        // after start still triggers the same registration through serviceChanged. If both paths
        // run, the guards in the register methods absorb the second attempt.
        pContext.addServiceListener(this, vFilter.toString());

        // Registration only happens when the description service was present and configured;
        // otherwise nothing is registered until a REGISTERED event arrives.
        if (setPlatformDescription(pContext)) {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);
            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }
    }

    /**
     * Deactivates the bundle.
     * @param pContext The bundle context
     */
    public void stop(BundleContext pContext) {
        // Removing the listener first stops serviceChanged from registering logics again while
        // they are being withdrawn.
        pContext.removeServiceListener(this);
        unregisterServices();
        // Removes the NILE and GANGES mappings if a description service is still registered; if
        // none is found, this step does nothing.
        unsetPlatformDescription(pContext);
    }

    /**
     * Adds the identificator once; a call while the handle is already set is a no-op.
     */
    private void registerPlatformIdentificator(ServiceLogicUtility pUtility) {
        if (aPlatformIdentificator == null) {
            aPlatformIdentificator =
                    pUtility.addPlatformSpecificIdentificator(HW_PLATFORM_FXT_SDM630,
                            new FXTSDM630PlatformIdentificator());
        }
    }

    /**
     * Synchronized together with unregisterServices because it is reached from both start and
     * serviceChanged. Adds 18 service logics, all under HW_PLATFORM_FXT_SDM630.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        // Only registers when no handles are held, so a second call, for example from start
        // followed by a REGISTERED event, adds nothing.
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(FXTSDM630SU.class)));
            aServices.add(pUtility
                    .addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.UPDATE_CONTENT_ERASE,
                            new DefaultServiceLogicFactory(FXTSDM630SUCE.class)));
            aServices.add(pUtility
                    .addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.MEM_STICK_CONTENT_LOAD,
                            new DefaultServiceLogicFactory(FXTSDM630MSCL.class)));
            aServices.add(pUtility
                    .addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.REFURBISH,
                            new DefaultServiceLogicFactory(FXTSDM630Refurbish.class)));
            aServices.add(pUtility
                    .addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.REFURBISH_TPU,
                            new DefaultServiceLogicFactory(FXTSDM630RefurbishTPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(FXTSDM630Cust.class)));
            aServices.add(pUtility
                    .addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.ACTIVATION,
                            new DefaultServiceLogicFactory(FXTSDM630Activation.class)));
            aServices.add(pUtility
                    .addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.EMBEDDED_TEST_SOFTWARE,
                            new DefaultServiceLogicFactory(FXTSDM630ETS.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM630,
                    ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(FXTSDM630TPU.class)));
            aServices.add(pUtility
                    .addServiceLogic(HW_PLATFORM_FXT_SDM630, ServiceType.SET_HW_COLOR_ID,
                            new DefaultServiceLogicFactory(FXTSDM630SetHWColorId.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM630,
                    ServiceType.AGED_BATTERY_RESET,
                    new DefaultServiceLogicFactory(FXTSDM630AgedBatteryReset.class)));
            // FXTSDM630QxDM serves this and the next two service types, and FXTSDM630TAM serves
            // both type approval types, each registration with its own factory instance.
            aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_FXT_SDM630, ServiceType.QXDM,
                    new DefaultServiceLogicFactory(FXTSDM630QxDM.class)));
            aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_FXT_SDM630, ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                    new DefaultServiceLogicFactory(FXTSDM630QxDM.class)));
            aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_FXT_SDM630, ServiceType.QXDM_AND_USB_DISABLE,
                    new DefaultServiceLogicFactory(FXTSDM630QxDM.class)));
            aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_FXT_SDM630, ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(FXTSDM630TAM.class)));
            aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_FXT_SDM630, ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(FXTSDM630TAM.class)));
            aServices.add(pUtility.addServiceLogic(
                    HW_PLATFORM_FXT_SDM630, ServiceType.FIRMWARE_UPDATE,
                    new DefaultServiceLogicFactory(FXTSDM630FWU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SDM630,
                    ServiceType.UPLOAD_RCA_DATA,
                    new DefaultServiceLogicFactory(FXTSDM630UploadRCAData.class)));
        }
    }

    /**
     * Looks up the description service, maps both platform keys to this platform and releases the
     * service again with ungetService. Returns true only when a service reference was found;
     * without one, getServiceReference yields null and the method returns false with no side
     * effects.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_NILE, HW_PLATFORM_FXT_SDM630);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_GANGES, HW_PLATFORM_FXT_SDM630);
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Mirror of setPlatformDescription: it removes both key mappings and releases the service, and
     * does nothing when no description service is registered.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_NILE);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_GANGES);
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregisters every held handle and then empties the list; the clearing is what lets
     * registerServices add the logics again on the next REGISTERED event.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    /**
     * Resetting the field to null lets registerPlatformIdentificator add a new identificator
     * later.
     */
    private void unregisterPlatformIdentificator() {
        if (aPlatformIdentificator != null) {
            aPlatformIdentificator.unregister();
            aPlatformIdentificator = null;
        }
    }

    /**
     * Called only for HWPlatformDescriptionService events, because of the filter set in start.
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The activator does not keep the context from start, so it is fetched from the bundle
            // that loaded this class.
            Bundle vBundle = FrameworkUtil.getBundle(this.getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                ServiceLogicUtility vServiceLogicUtility =
                        new ServiceLogicUtility(vBundle.getBundleContext());
                registerPlatformIdentificator(vServiceLogicUtility);
                registerServices(vServiceLogicUtility);
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // When the description service goes away, both the identificator and all service
            // logics are withdrawn, while the key mappings are left as they are.
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }
}
