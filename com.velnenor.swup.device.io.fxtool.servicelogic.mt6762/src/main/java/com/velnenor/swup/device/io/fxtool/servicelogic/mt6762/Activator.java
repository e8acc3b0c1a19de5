/*
 * Registers the FXT MT6762 platform's service logics with the OSGi framework once a hardware
 * platform description service is available. start adds a listener filtered to that service type
 * and then tries the setup right away. serviceChanged repeats the setup when the service is
 * registered later, and drops the registrations when the service is unregistering. Setup
 * configures the description service with the platform key and platform id. It then registers one
 * platform identificator and sixteen service-logic factories, each keyed by the same platform id
 * and a service type.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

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

    private static final String PLATFORM_KEY        = "HUAIHE";
    private static final String HW_PLATFORM_FXT_MT6762 = "HW_PLATFORM_FXT_MT6762";

    /**
     * Registration handles for the service logics. An empty list means none are registered, and
     * the synchronized register and unregister methods rely on that.
     */
    private List<ServiceRegistration< ? >> aServices = new LinkedList<>();
    /**
     * Null means the platform identificator is not registered at present.
     */
    private ServiceRegistration< ? > aPlatformIdentificator;

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // createFilter checks the filter syntax and throws InvalidSyntaxException on a bad string,
        // so the listener only ever gets events for HWPlatformDescriptionService.
        Filter vFilter = FrameworkUtil.createFilter("(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup so that a description service registered between
        // the two steps still triggers the setup. If both paths run, the null and empty guards
        // keep the registrations from being made twice.
        pContext.addServiceListener(this, vFilter.toString());
        // Returns false when no description service is registered yet. Nothing is registered until
        // serviceChanged sees a REGISTERED event.
        if (setPlatformDescription(pContext)) {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);
            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }
    }

    @Override
    public void stop(BundleContext pContext) {
        // The listener is removed first so that no event can start a new registration while
        // teardown is running.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    private void registerPlatformIdentificator(ServiceLogicUtility pUtility) {
        // Guard so that repeated calls from start and from REGISTERED events register the
        // identificator only once.
        if (aPlatformIdentificator == null) {
            aPlatformIdentificator = pUtility.addPlatformSpecificIdentificator(HW_PLATFORM_FXT_MT6762, new FXTMT6762PlatformIdentificator());
        }
    }

    private synchronized void registerServices(ServiceLogicUtility pUtility) {
        // Registers the whole batch only when the list is empty, so a second call does nothing.
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.UPDATE, new DefaultServiceLogicFactory(FXTMT6762SU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.UPDATE_CONTENT_ERASE, new DefaultServiceLogicFactory(FXTMT6762SUCE.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.REFURBISH, new DefaultServiceLogicFactory(FXTMT6762Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.REFURBISH_TPU, new DefaultServiceLogicFactory(FXTMT6762RefurbishTPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.CUSTOMIZE, new DefaultServiceLogicFactory(FXTMT6762Cust.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.ACTIVATION, new DefaultServiceLogicFactory(FXTMT6762Activation.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.EMBEDDED_TEST_SOFTWARE, new DefaultServiceLogicFactory(FXTMT6762ETS.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.THEFT_PROTECTION_UNLOCK, new DefaultServiceLogicFactory(FXTMT6762TPU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.SET_HW_COLOR_ID, new DefaultServiceLogicFactory(FXTMT6762SetHWColorId.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.AGED_BATTERY_RESET, new DefaultServiceLogicFactory(FXTMT6762AgedBatteryReset.class)));
            // The three QXDM service types all register factories for the same FXTMT6762QxDM
            // class.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.QXDM, new DefaultServiceLogicFactory(FXTMT6762QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.QXDM_AND_USB_ENABLE_ONCE, new DefaultServiceLogicFactory(FXTMT6762QxDM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.QXDM_AND_USB_DISABLE, new DefaultServiceLogicFactory(FXTMT6762QxDM.class)));
            // The enable and disable types share the FXTMT6762TAM class.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.TYPE_APPROVAL_MODE_ENABLE, new DefaultServiceLogicFactory(FXTMT6762TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.TYPE_APPROVAL_MODE_DISABLE, new DefaultServiceLogicFactory(FXTMT6762TAM.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_MT6762, ServiceType.UPLOAD_RCA_DATA, new DefaultServiceLogicFactory(FXTMT6762UploadRCAData.class)));
        }
    }

    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            // The service is held only for the configure call and is released right after it. The
            // method returns true only when a reference was found.
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_FXT_MT6762);
            pContext.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    private void unsetPlatformDescription(BundleContext pContext) {
        // Same lookup as setPlatformDescription, but it calls unconfigure with the platform key.
        // If no description service is registered, it does nothing.
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
            pContext.ungetService(vDescriptionService);
        }
    }

    private synchronized void unregisterServices() {
        for (ServiceRegistration< ? > vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        // Clearing the list restores the empty state, so a later REGISTERED event can register the
        // batch again.
        aServices.clear();
    }

    private void unregisterPlatformIdentificator() {
        if (aPlatformIdentificator != null) {
            aPlatformIdentificator.unregister();
            // Reset to null so that registerPlatformIdentificator can register again later.
            aPlatformIdentificator = null;
        }
    }

    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The start context is not stored, so the context is taken from the bundle that loaded
            // this class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(vBundle.getBundleContext());
                registerPlatformIdentificator(vServiceLogicUtility);
                registerServices(vServiceLogicUtility);
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // Only REGISTERED and UNREGISTERING are handled, and other event types such as
            // MODIFIED are ignored. This branch leaves the description service configured.
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }
}
