package com.velnenor.swup.product;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Starts the install folder's bundles in Equinox, as config.ini lists them; each test class runs
 * in a JVM of its own.
 */
abstract class Equinox {

    static final File PRODUCT = new File("target/product").getAbsoluteFile();

    static BundleContext aContext;

    @BeforeAll
    static void startEquinox() throws Exception {
        File[] vOldLogs = new File(PRODUCT, "log").listFiles();
        for (File vLog : vOldLogs == null ? new File[0] : vOldLogs) {
            vLog.delete();
        }
        Map<String, String> vProperties = new HashMap<>();
        vProperties.put("osgi.install.area", PRODUCT.toURI().toString());
        vProperties.put("osgi.configuration.area", new File(PRODUCT, "configuration").toURI().toString());
        vProperties.put("osgi.instance.area", new File(PRODUCT, "workspace").toURI().toString());
        vProperties.put("osgi.syspath", new File(PRODUCT, "plugins").getPath());
        vProperties.put("osgi.clean", "true");
        vProperties.put("eclipse.ignoreApp", "true");
        vProperties.put("osgi.noShutdown", "true");
        EclipseStarter.setInitialProperties(vProperties);
        aContext = EclipseStarter.startup(new String[0], null);
    }

    @AfterAll
    static void stopEquinox() throws Exception {
        EclipseStarter.shutdown();
    }

    static Bundle findBundle(String pName) {
        for (Bundle vBundle : aContext.getBundles()) {
            if (pName.equals(vBundle.getSymbolicName())) {
                return vBundle;
            }
        }
        throw new AssertionError(pName + " not installed");
    }

    /** The registered service of the interface that the named class is, called by reflection. */
    static Object service(String pInterface) {
        ServiceReference<?> vReference = aContext.getServiceReference(pInterface);
        if (vReference == null) {
            throw new AssertionError(pInterface + " not registered");
        }
        return aContext.getService(vReference);
    }

    static Object call(Object pTarget, String pMethod, Object... pArguments) throws Exception {
        for (java.lang.reflect.Method vMethod : pTarget.getClass().getMethods()) {
            if (vMethod.getName().equals(pMethod) && vMethod.getParameterCount() == pArguments.length) {
                return vMethod.invoke(pTarget, pArguments);
            }
        }
        throw new NoSuchMethodException(pMethod);
    }
}
