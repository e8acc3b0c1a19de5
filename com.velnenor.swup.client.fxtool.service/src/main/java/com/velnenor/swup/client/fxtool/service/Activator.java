/*
 * Registers one FxToolServiceImpl as the OSGi FxToolService when the bundle starts and unregisters
 * it when the bundle stops.
 */
package com.velnenor.swup.client.fxtool.service;

import com.velnenor.cs.ma.client.api.FxToolService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The Fxtool Activator.
 */
public class Activator implements BundleActivator {

    private ServiceRegistration<FxToolService> aFxToolService;

    @Override
    public void start(BundleContext context) throws Exception {
        // A registration left from an earlier start is dropped first, so a repeated start does not
        // leave two services registered.
        if (aFxToolService != null) {
            aFxToolService.unregister();
        }
        aFxToolService = context.registerService(FxToolService.class, new FxToolServiceImpl(), null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (aFxToolService != null) {
            aFxToolService.unregister();
        }
        // Cleared so a later stop or start skips unregistering a registration that is already
        // gone.
        aFxToolService = null;
    }
}
