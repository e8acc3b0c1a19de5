package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers and finds the service logics and platform identificators of the hardware platforms
 * in the OSGi registry. A service logic is registered as its {@link DefaultServiceLogicFactory}
 * with the properties {@link #HW_PLATFORM} and {@link #SERVICE_TYPE}; an identificator as
 * {@link PlatformIdentificator} with {@link #HW_PLATFORM}.
 */
public class ServiceLogicUtility {

    /** The registration property that names the hardware platform. */
    public static final String HW_PLATFORM = "hwPlatform";
    /** The registration property that names the service type. */
    public static final String SERVICE_TYPE = "serviceType";

    private final BundleContext aContext;

    /**
     * @param pContext the context of the bundle that registers or looks up
     */
    public ServiceLogicUtility(BundleContext pContext) {
        aContext = pContext;
    }

    /**
     * @param pHWPlatform the hardware platform id, e.g. "HW_PLATFORM_FXT_MSM8998"
     * @param pServiceType the service type the logic runs
     * @param pFactory makes the logic
     * @return the registration, to unregister the logic
     */
    public ServiceRegistration<DefaultServiceLogicFactory> addServiceLogic(String pHWPlatform,
        ServiceType pServiceType, DefaultServiceLogicFactory pFactory) {
        Dictionary<String, Object> vProperties = new Hashtable<>();
        vProperties.put(HW_PLATFORM, pHWPlatform);
        vProperties.put(SERVICE_TYPE, pServiceType.name());
        return aContext.registerService(DefaultServiceLogicFactory.class, pFactory, vProperties);
    }

    /**
     * @param pHWPlatform the hardware platform id
     * @param pIdentificator reads the platform's own identifiers
     * @return the registration, to unregister the identificator
     */
    public ServiceRegistration<PlatformIdentificator> addPlatformSpecificIdentificator(String pHWPlatform,
        PlatformIdentificator pIdentificator) {
        Dictionary<String, Object> vProperties = new Hashtable<>();
        vProperties.put(HW_PLATFORM, pHWPlatform);
        return aContext.registerService(PlatformIdentificator.class, pIdentificator, vProperties);
    }

    /**
     * @param pHWPlatform the hardware platform id
     * @param pServiceType the service type
     * @return the factory of the logic registered for both, or null if none is
     */
    public DefaultServiceLogicFactory getServiceLogicFactory(String pHWPlatform, ServiceType pServiceType) {
        return find(DefaultServiceLogicFactory.class,
            "(&(" + HW_PLATFORM + "=" + pHWPlatform + ")(" + SERVICE_TYPE + "=" + pServiceType.name() + "))");
    }

    /**
     * @param pHWPlatform the hardware platform id
     * @return the identificator registered for the platform, or null if none is
     */
    public PlatformIdentificator getPlatformIdentificator(String pHWPlatform) {
        return find(PlatformIdentificator.class, "(" + HW_PLATFORM + "=" + pHWPlatform + ")");
    }

    private <T> T find(Class<T> pClass, String pFilter) {
        try {
            Collection<ServiceReference<T>> vReferences = aContext.getServiceReferences(pClass, pFilter);
            return vReferences.isEmpty() ? null : aContext.getService(vReferences.iterator().next());
        } catch (InvalidSyntaxException pEx) {
            throw new IllegalArgumentException(pFilter, pEx);
        }
    }
}
