package com.velnenor.cs.osgi.util;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * {@link OSGiServiceLookUp} through a bundle context.
 */
public class OSGiServiceLookUpUtil implements OSGiServiceLookUp {

    private final BundleContext aContext;

    /**
     * @param pContext the context to look services up with.
     */
    public OSGiServiceLookUpUtil(BundleContext pContext) {
        aContext = pContext;
    }

    /**
     * @param pClass a class of the bundle whose context is used.
     */
    public OSGiServiceLookUpUtil(Class<?> pClass) {
        this(FrameworkUtil.getBundle(pClass).getBundleContext());
    }

    @Override
    public <T> T getService(Class<T> pClass) {
        if (aContext == null) {
            return null;
        }
        ServiceReference<T> vReference = aContext.getServiceReference(pClass);
        return vReference == null ? null : aContext.getService(vReference);
    }

    @Override
    public <T> ServiceRegistration<T> registerService(T pService, Class<T> pClass) {
        return aContext.registerService(pClass, pService, null);
    }
}
