/*
 * Maps a set of hardware platform keys to the HW_PLATFORM_FXT_QC key in a platform description
 * service. Once that mapping is made, it registers a platform identificator and one service logic
 * factory per supported service type under the same key. start listens for description services by
 * objectClass and, when one is already present, configures and registers at once; otherwise
 * serviceChanged does the same work when a description service is registered. An unregistering
 * description service drops the registrations, and stop removes the listener, drops the service
 * logic and unconfigures the keys. The registration list and the identificator field serve as
 * guards against registering twice.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.Arrays;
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
     * Key under which the identificator and all service logic factories are registered, and the
     * value every supported platform key is configured to map to.
     */
    private static final String HW_PLATFORM_FXT_QC = "HW_PLATFORM_FXT_QC";

    /**
     * Both setPlatformDescription and unsetPlatformDescription iterate values(), so a constant
     * added here is configured and unconfigured without further changes.
     */
    private enum SupportedPlatforms {

        PLATFORM_KEY_COLUMBIA("COLUMBIA"),
        PLATFORM_KEY_SHIMANTO("SHIMANTO"),
        PLATFORM_KEY_ELBE("ELBE"),
        PLATFORM_KEY_ELBE2("ELBE2"),
        PLATFORM_KEY_CHIKUGO("CHIKUGO"),
        PLATFORM_KEY_YAMATO("YAMATO"),
        PLATFORM_KEY_CITRINE("CITRINE");

        private String aPlatformKeyValue;

        SupportedPlatforms(String pPlatformKeyValue) {
            this.aPlatformKeyValue = pPlatformKeyValue;
        }

        private String getPlatformKeyValue() {
            return aPlatformKeyValue;
        }
    }

    /**
     * An empty list means the factories are not registered, which is the condition
     * registerServices checks; both methods that touch it are synchronized on this activator, so
     * concurrent calls from start and serviceChanged do not interleave on it.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();
    /**
     * Null until the identificator is registered and reset to null after unregistering, so a later
     * REGISTERED event can register it again.
     */
    private ServiceRegistration<?> aPlatformIdentificator;

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // createFilter checks the syntax and throws InvalidSyntaxException, which start passes on;
        // addServiceListener takes the filter as a string, hence toString.
        Filter vFilter = FrameworkUtil.createFilter("(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before looking for an existing description service, so one
        // registered in between still reaches serviceChanged; if both paths run, the register
        // guards keep the registrations single, though configure runs again.
        pContext.addServiceListener(this, vFilter.toString());
        // With no description service present nothing is registered here, and the work waits for a
        // REGISTERED event.
        if (setPlatformDescription(pContext)) {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);
            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }
    }

    @Override
    public void stop(BundleContext pContext) {
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Registers only while the field is null, so whichever of start or a REGISTERED event comes
     * second leaves the existing registration in place.
     */
    private void registerPlatformIdentificator(ServiceLogicUtility pUtility) {
        if (aPlatformIdentificator == null) {
            aPlatformIdentificator = pUtility.addPlatformSpecificIdentificator(HW_PLATFORM_FXT_QC,
                    new FXTQCPlatformIdentificator());
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        if (aServices.isEmpty()) {
            // Each call pairs the platform key and a service type with a factory built from a
            // logic class; the returned registration is kept so unregisterServices can undo it.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(FXTQCSU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(FXTQCSUCE.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.AGED_BATTERY_RESET,
                    new DefaultServiceLogicFactory(FXTQCAgedBatteryReset.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(FXTQCRefurbish.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.REFURBISH_TPU,
                    new DefaultServiceLogicFactory(FXTQCRefurbishTPU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(FXTQCCust.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(FXTQCActivation.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.SET_HW_COLOR_ID,
                    new DefaultServiceLogicFactory(FXTQCSetHWColorId.class)));

            // FXTQCQxDM backs three service types in a row, and FXTQCTAM and FXTQCSetUSBCharging
            // below back two each, every one as a separate registration with its own factory.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.QXDM,
                    new DefaultServiceLogicFactory(FXTQCQxDM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                    new DefaultServiceLogicFactory(FXTQCQxDM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.QXDM_AND_USB_DISABLE,
                    new DefaultServiceLogicFactory(FXTQCQxDM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(FXTQCTAM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(FXTQCTAM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.USB_CHARGING_DISABLE,
                    new DefaultServiceLogicFactory(FXTQCSetUSBCharging.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.USB_CHARGING_ENABLE,
                    new DefaultServiceLogicFactory(FXTQCSetUSBCharging.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.MULTIPLE_LOCK_RESET,
                    new DefaultServiceLogicFactory(FXTQCMLR.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.UPLOAD_RCA_DATA,
                    new DefaultServiceLogicFactory(FXTQCUploadRCAData.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.WRITE_SPC,
                    new DefaultServiceLogicFactory(FXTQCWriteSPC.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.SERVICE_MENU_ENABLE,
                    new DefaultServiceLogicFactory(FXTQCServiceMenuEnable.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.SERVICE_MENU_DISABLE,
                    new DefaultServiceLogicFactory(FXTQCServiceMenuDisable.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.ESIM_PROFILE_WIPE,
                    new DefaultServiceLogicFactory(FXTQCWipeESIM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.ADVANCED_CALIBRATION,
                    new DefaultServiceLogicFactory(FXTQCAdvancedCalibration.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.REPAIR_MODE_ENABLE,
                    new DefaultServiceLogicFactory(FXTQCRepairModeEnable.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.REPAIR_MODE_DISABLE,
                    new DefaultServiceLogicFactory(FXTQCRepairModeDisable.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.WATER_LEVEL_ADJUSTMENT_ANGLE_RESET,
                    new DefaultServiceLogicFactory(FXTQCWaterLevelAdjustmentAngleReset.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_QC, ServiceType.SERIAL_NUMBER_UPDATE,
                    new DefaultServiceLogicFactory(FXTQCSerialNumberUpdate.class)));
        }
    }

    /**
     * Looks up one description service reference, maps every SupportedPlatforms key to
     * HW_PLATFORM_FXT_QC through configure, then releases the service; returns true only when a
     * reference was found, which is what lets registration proceed.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            // With seven constants this makes seven configure calls, for example
            // configure("COLUMBIA", HW_PLATFORM_FXT_QC) for PLATFORM_KEY_COLUMBIA.
            Arrays.asList(SupportedPlatforms.values())
                    .forEach(pPlatformKey ->
                            vHwPlatformDescriptionService.configure(
                                    pPlatformKey.getPlatformKeyValue(), HW_PLATFORM_FXT_QC));
            // Releases the use taken by getService once configuring is done; no reference to the
            // service is kept.
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Mirror of setPlatformDescription that calls unconfigure for each key; with no description
     * service present it does nothing.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            Arrays.asList(SupportedPlatforms.values())
                    .forEach(pPlatformKey ->
                            vHwPlatformDescriptionService.unconfigure(
                                    pPlatformKey.getPlatformKeyValue()));
            pContext.ungetService(vDescriptionService);
        }
    }

    /**
     * Clearing after unregistering lets a later registerServices call register the batch again.
     */
    private synchronized void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    private void unregisterPlatformIdentificator() {
        if (aPlatformIdentificator != null) {
            aPlatformIdentificator.unregister();
            aPlatformIdentificator = null;
        }
    }


    /**
     * Handles only REGISTERED and UNREGISTERING events; other event types are ignored. The bundle
     * context comes from FrameworkUtil because the event does not carry the one passed to start.
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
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
