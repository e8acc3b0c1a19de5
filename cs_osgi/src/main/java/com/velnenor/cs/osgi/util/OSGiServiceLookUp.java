package com.velnenor.cs.osgi.util;

import org.osgi.framework.ServiceRegistration;

/**
 * Finds services in the OSGi service registry.
 */
public interface OSGiServiceLookUp {

    /**
     * @param <T> the service type.
     * @param pClass the service interface.
     * @return the service, or null if none is registered.
     */
    <T> T getService(Class<T> pClass);

    /**
     * Registers a service under the given interface.
     *
     * @param <T> the service type.
     * @param pService the service object.
     * @param pClass the service interface.
     * @return the registration, to unregister the service with.
     */
    <T> ServiceRegistration<T> registerService(T pService, Class<T> pClass);
}
