/*
 * Publishes one ProductMetadataServiceImpl as the ProductMetadataService OSGi service when the
 * bundle starts and withdraws it when the bundle stops. The held registration links the two
 * callbacks.
 */
package com.velnenor.swup.ma.client.product.metadata.service;

import com.velnenor.cs.ma.client.api.ProductMetadataService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Service bundle activator for the product metadata service.
 */
public class Activator implements BundleActivator {

    private ServiceRegistration<ProductMetadataService> aProductMetadataService;

    @Override
    public void start(BundleContext aBundleContext) throws Exception {

        // Unregisters a registration still held from an earlier start, so this class never has two
        // instances registered at once.
        if (null != aProductMetadataService) {
            aProductMetadataService.unregister();
        }

        ProductMetadataServiceImpl metadataService = new ProductMetadataServiceImpl(aBundleContext);

        aProductMetadataService = aBundleContext.registerService(ProductMetadataService.class, metadataService, null);
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        if (null != aProductMetadataService) {
            aProductMetadataService.unregister();
        }
        // Clearing the field keeps a later start or stop from unregistering the same registration
        // twice.
        aProductMetadataService = null;
    }

}
