/*
 * Registers the FXTSM8150 service logics with the OSGi framework once a
 * HWPlatformDescriptionService is available, and withdraws them again when that service goes away.
 * start listens for that service type and also checks for it immediately. Either path configures
 * two platform keys on the description service, then registers a platform identificator and one
 * service logic factory per ServiceType, all under HW_PLATFORM_FXT_SM8150. Both start and
 * serviceChanged can trigger registration, so the register methods are synchronized and guarded by
 * aPlatformIdentificator and aServices, which makes a second trigger do nothing. Unregistering
 * resets those fields, so a later REGISTERED event registers everything again.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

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
 * Activator for the FXTSM8150 service logic bundle.
 */
public class Activator implements BundleActivator, ServiceListener
{
    /**
     * Both platform keys are configured to the same value, HW_PLATFORM_FXT_SM8150, in
     * setPlatformDescription and removed again in unsetPlatformDescription.
     */
    private static final String PLATFORM_KEY_KUMANO = "KUMANO";
    private static final String PLATFORM_KEY_KUMANO2 = "KUMANO2";
    /**
     * Used both as the value of the platform key mapping and as the platform key for the
     * identificator and every service logic registered here.
     */
    private static final String HW_PLATFORM_FXT_SM8150 = "HW_PLATFORM_FXT_SM8150";
    /**
     * Holds the registrations made by registerServices. An empty list means none are registered,
     * which is the condition registerServices checks before registering and what
     * unregisterServices restores.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();
    /**
     * Null while no identificator is registered. The null check in registerPlatformIdentificator
     * relies on this, and unregisterPlatformIdentificator resets it to null.
     */
    private ServiceRegistration<?> aPlatformIdentificator;

    @Override
    public void start(BundleContext context) throws InvalidSyntaxException
    {
        // The listener is added before the direct check below. A description service registered
        // after that check therefore still produces a REGISTERED event. A service that already
        // exists produces no event for a newly added listener, which is why start also checks
        // directly.
        Filter filter = FrameworkUtil.createFilter( "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")" );
        context.addServiceListener( this, filter.toString() );
        // Returns false when no description service exists yet; registration then waits for a
        // REGISTERED event in serviceChanged.
        if ( setPlatformDescription( context ) )
        {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility( context );
            registerPlatformIdentificator( vServiceLogicUtility );
            registerServices( vServiceLogicUtility );
        }
    }

    @Override
    public void stop(BundleContext context)
    {
        // The listener is removed first so that no REGISTERED event can re-register services while
        // they are being torn down.
        context.removeServiceListener( this );
        unregisterServices();
        // Removes both platform keys if a description service is present at this point; otherwise
        // nothing happens.
        unsetPlatformDescription( context );
    }

    /**
     * Registers the FXTSM8150PlatformIdentificator under HW_PLATFORM_FXT_SM8150 at most once until
     * unregisterPlatformIdentificator clears the field.
     */
    private synchronized void registerPlatformIdentificator(ServiceLogicUtility pUtility)
    {
        if ( aPlatformIdentificator == null )
        {
            aPlatformIdentificator = pUtility.addPlatformSpecificIdentificator( HW_PLATFORM_FXT_SM8150,
                                                                           new FXTSM8150PlatformIdentificator() );
        }
    }

    /**
     * Registers one DefaultServiceLogicFactory per ServiceType, 21 in all, each under
     * HW_PLATFORM_FXT_SM8150. The whole batch runs only while the list is empty, so a call from
     * start followed by one from serviceChanged adds no duplicates.
     */
    private synchronized void registerServices(ServiceLogicUtility pUtility)
    {
        if ( aServices.isEmpty() )
        {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8150,
                                                   ServiceType.UPDATE,
                                                   new DefaultServiceLogicFactory(FXTSM8150SU.class)));

            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.UPDATE_CONTENT_ERASE,
                                                     new DefaultServiceLogicFactory( FXTSM8150SUCE.class ) ) );

            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.REFURBISH,
                                                     new DefaultServiceLogicFactory( FXTSM8150Refurbish.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.REFURBISH_TPU,
                                                     new DefaultServiceLogicFactory( FXTSM8150RefurbishTPU.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.CUSTOMIZE,
                                                     new DefaultServiceLogicFactory( FXTSM8150Cust.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.ACTIVATION,
                                                     new DefaultServiceLogicFactory( FXTSM8150Activation.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.EMBEDDED_TEST_SOFTWARE,
                                                     new DefaultServiceLogicFactory( FXTSM8150ETS.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.SET_HW_COLOR_ID,
                                                     new DefaultServiceLogicFactory( FXTSM8150SetHWColorId.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.AGED_BATTERY_RESET,
                                                     new DefaultServiceLogicFactory( FXTSM8150AgedBatteryReset.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.QXDM,
                                                     new DefaultServiceLogicFactory( FXTSM8150QxDM.class ) ) );
            // FXTSM8150QxDM is registered three times, for QXDM, QXDM_AND_USB_ENABLE_ONCE and
            // QXDM_AND_USB_DISABLE; only the ServiceType differs between these registrations.
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                                                     new DefaultServiceLogicFactory( FXTSM8150QxDM.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.QXDM_AND_USB_DISABLE,
                                                     new DefaultServiceLogicFactory( FXTSM8150QxDM.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                                                     new DefaultServiceLogicFactory( FXTSM8150TAM.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                                                     new DefaultServiceLogicFactory( FXTSM8150TAM.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.USB_CHARGING_DISABLE,
                                                     new DefaultServiceLogicFactory( FXTSM8150SetUSBCharging.class ) ) );
            // USB_CHARGING_DISABLE and USB_CHARGING_ENABLE share FXTSM8150SetUSBCharging, just as
            // the two TYPE_APPROVAL_MODE types share FXTSM8150TAM.
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.USB_CHARGING_ENABLE,
                                                     new DefaultServiceLogicFactory( FXTSM8150SetUSBCharging.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.MULTIPLE_LOCK_RESET,
                                                     new DefaultServiceLogicFactory( FXTSM8150MLR.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.THEFT_PROTECTION_UNLOCK,
                                                     new DefaultServiceLogicFactory( FXTSM8150TPU.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.UPLOAD_RCA_DATA,
                                                     new DefaultServiceLogicFactory( FXTSM8150UploadRCAData.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.WRITE_CALIBRATION_DATA,
                                                     new DefaultServiceLogicFactory( FXTSM8150WriteCalibrationData.class ) ) );
            aServices.add( pUtility.addServiceLogic( HW_PLATFORM_FXT_SM8150,
                                                     ServiceType.ONLINE_EMBEDDED_TEST_SOFTWARE,
                                                     new DefaultServiceLogicFactory( FXTSM8150OETS.class ) ) );
        }
    }

    /**
     * Returns true only after both keys have been configured. The service object is released with
     * ungetService right away, so it is not held between calls.
     */
    private boolean setPlatformDescription(BundleContext context)
    {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                context.getServiceReference(HWPlatformDescriptionService.class);
        if ( vDescriptionService != null )
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    context.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_KUMANO, HW_PLATFORM_FXT_SM8150);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_KUMANO2, HW_PLATFORM_FXT_SM8150);
            context.ungetService(vDescriptionService);
            return true;
        }
        return false;
    }

    /**
     * Mirrors setPlatformDescription, unconfiguring the same two keys. Nothing is done when no
     * description service reference is found.
     */
    private void unsetPlatformDescription(BundleContext context)
    {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                context.getServiceReference(HWPlatformDescriptionService.class);
        if ( vDescriptionService != null )
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    context.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_KUMANO);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_KUMANO2);
            context.ungetService(vDescriptionService);
        }
    }

    /**
     * Unregisters every stored registration and empties the list, so the next registerServices
     * call registers the full set again.
     */
    private synchronized void unregisterServices()
    {
        for (ServiceRegistration<?> vServiceRegistration : aServices)
        {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    /**
     * Resetting the field to null lets a later registerPlatformIdentificator register a new
     * identificator.
     */
    private synchronized void unregisterPlatformIdentificator()
    {
        if ( aPlatformIdentificator != null )
        {
            aPlatformIdentificator.unregister();
            aPlatformIdentificator = null;
        }
    }

    @Override
    public void serviceChanged(ServiceEvent event)
    {
        // A REGISTERED event repeats the start path. It fetches the bundle context through
        // FrameworkUtil because this class keeps no context in a field.
        if ( event.getType() == ServiceEvent.REGISTERED )
        {
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if ( setPlatformDescription( vBundle.getBundleContext() ) )
            {
                ServiceLogicUtility vServiceLogicUtility =
                        new ServiceLogicUtility( vBundle.getBundleContext() );
                registerPlatformIdentificator( vServiceLogicUtility );
                registerServices( vServiceLogicUtility );
            }
        }
        else if ( event.getType() == ServiceEvent.UNREGISTERING )
        {
            // On UNREGISTERING only the registrations are withdrawn; the platform keys are left as
            // configured. Any other event type, such as MODIFIED, is ignored.
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }
}
