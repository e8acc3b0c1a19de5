package com.velnenor.cs.generic.servicelookup;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Finds services in the OSGi service registry through the context of the bundle that holds a
 * given class.
 */
public final class LookupServices {

    private LookupServices() {
    }

    /**
     * Looks up a service with the context of the bundle holding pClass.
     *
     * @param <T>
     *            the service type.
     * @param pClass
     *            a class of the calling bundle.
     * @param pServiceClass
     *            the service interface.
     * @return the service, or null if none is registered or pClass is not loaded by a started
     *         bundle.
     */
    public static <T> T getService(Class<?> pClass, Class<T> pServiceClass) {
        return getServiceFromBundle(pClass, pServiceClass);
    }

    /**
     * Looks up a service with the context of the bundle holding pClass.
     *
     * @param <T>
     *            the service type.
     * @param pClass
     *            a class of the calling bundle.
     * @param pServiceClass
     *            the service interface.
     * @return the service, or null if none is registered or pClass is not loaded by a started
     *         bundle.
     */
    public static <T> T getServiceFromBundle(Class<?> pClass, Class<T> pServiceClass) {
        BundleContext vContext = getContext(pClass);
        if (vContext == null) {
            return null;
        }
        ServiceReference<T> vReference = vContext.getServiceReference(pServiceClass);
        return vReference == null ? null : vContext.getService(vReference);
    }

    /**
     * Looks up every registered service of a type with the context of the bundle holding pClass.
     *
     * @param <T>
     *            the service type.
     * @param pClass
     *            a class of the calling bundle.
     * @param pServiceClass
     *            the service interface.
     * @return the services, empty if none is registered or pClass is not loaded by a started
     *         bundle; never null.
     */
    public static <T> List<T> getServiceListFromBundles(Class<?> pClass, Class<T> pServiceClass) {
        List<T> vServices = new ArrayList<>();
        BundleContext vContext = getContext(pClass);
        if (vContext == null) {
            return vServices;
        }
        try {
            for (ServiceReference<T> vReference : vContext.getServiceReferences(pServiceClass, null)) {
                T vService = vContext.getService(vReference);
                if (vService != null) {
                    vServices.add(vService);
                }
            }
        } catch (InvalidSyntaxException vEx) {
            // Cannot happen, no filter is given.
            throw new IllegalStateException(vEx);
        }
        return vServices;
    }

    private static BundleContext getContext(Class<?> pClass) {
        Bundle vBundle = FrameworkUtil.getBundle(pClass);
        return vBundle == null ? null : vBundle.getBundleContext();
    }
}
