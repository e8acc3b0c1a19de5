/*
 * Controls the plug-in life cycle. start publishes this instance through getDefault and stop
 * withdraws it. On stop, the proxy settings are also saved, but only if the proxy service factory
 * was already created.
 */
package com.velnenor.swup.network.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

    /** The plug-in ID. */
    public static final String PLUGIN_ID = "com.velnenor.cs.network"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The constructor.
     */
    public Activator() {
        // Left empty.
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(final BundleContext pContext) throws Exception {
        super.start(pContext);
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext pContext) throws Exception {
        // The instance is cleared before the superclass shuts down, so getDefault returns null for
        // the rest of shutdown.
        plugin = null;
        super.stop(pContext);
        // Checking isInitialized first keeps stop from creating the proxy factory just to save it.
        if (ProxyServiceFactory.isInitialized()) {
            try {
                boolean vSave = ProxyServiceFactory.getInstance().getProxyService().save();
                aLogger.info("ProxyService save finished ok: " + vSave);
            } catch (NullPointerException pEx) {
                aLogger.debug("Failed to save proxy settings, service not initiated..." + pEx.getMessage());
                aLogger.trace(pEx);
            }
        }
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

}
