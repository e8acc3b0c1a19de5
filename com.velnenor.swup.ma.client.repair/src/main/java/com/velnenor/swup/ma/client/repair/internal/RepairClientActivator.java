package com.velnenor.swup.ma.client.repair.internal;

import java.nio.file.Paths;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 *
 *  Activate the RepairClient and find out if the activation is a Pro Activation or
 *  a Standard (default) types of Activation.
 *
 */
public class RepairClientActivator implements BundleActivator {

    /**
     * Stays false until start() runs. Nothing shown sets it back to false, and stop() leaves it
     * set.
     */
    private static boolean aProVersion = false;
    /** Marker file whose presence enables the pro version. */
    private static final String PRO_FILE = "xc-config.xml";

    public static boolean isProVersion() {
        return aProVersion;
    }

    private static void setProVersion(boolean pValue) {
        aProVersion = pValue;
    }

    @Override
    public void start(BundleContext pContext) throws Exception {
        // Relative paths resolve against the process working directory, not the bundle's location.
        // So the result depends on how the application was launched.
        if (Paths.get(PRO_FILE).toFile().exists()) {
            setProVersion(true);
        } else {
            /* Also look for the marker file three levels above the working directory */
            if (Paths.get("../../../" + PRO_FILE).toFile().exists()) {
                setProVersion(true);
            }
        }
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
    }

}
