/*
 * Supplies the OSGi framework with an activator whose start and stop callbacks are empty, so
 * bundle lifecycle changes run no setup here.
 */
package com.velnenor.swup.network.httpclient.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator for the client module.
 *
 */
public class Activator implements BundleActivator {
    /**
     * Called by the framework when the bundle starts; it does nothing.
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
    }

    /**
     * Empty because start acquires nothing that would need releasing.
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
    }
}
