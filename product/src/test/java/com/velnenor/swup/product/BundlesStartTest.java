package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the install folder's bundles in Equinox, as config.ini lists them.
 */
class BundlesStartTest {

    private static final File PRODUCT = new File("target/product").getAbsoluteFile();

    private static BundleContext aContext;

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

    @Test
    void everyBundleResolvesAndTheProjectsStart() {
        List<String> vProblems = new ArrayList<>();
        for (Bundle vBundle : aContext.getBundles()) {
            String vName = vBundle.getSymbolicName();
            boolean vOwn = vName.startsWith("com.velnenor") || vName.startsWith("com.sonyericsson")
                    || vName.startsWith("swup.");
            int vState = vBundle.getState();
            if (vState == Bundle.INSTALLED || (vOwn && vState != Bundle.ACTIVE)) {
                vProblems.add(vName + " state " + vState);
            }
        }
        assertEquals(List.of(), vProblems);
    }

    @Test
    void aSecuredLogFileIsWrittenAndSwitchesToTheUsersFile() throws Exception {
        Bundle vLogging = findBundle("com.sonyericsson.cs.logging");
        Class<?> vHandler = vLogging.loadClass("com.sonyericsson.cs.logging.LoggingHandler");
        Object vLogger = vHandler.getMethod("createLogger", String.class).invoke(null, "test");
        vLogger.getClass().getMethod("info", String.class).invoke(vLogger, "a line for the startup log");
        File vLogDir = new File(PRODUCT, "log");
        File vStartup = onlyFile(vLogDir, "_startup_");
        Class<?> vFormat = vLogging.loadClass("com.sonyericsson.cs.logging.LogFormat");
        assertTrue((Boolean) vFormat.getMethod("isEmmaLogFormat", File.class).invoke(null, vStartup));

        vHandler.getMethod("setUsername", Optional.class).invoke(null, Optional.of("tester"));
        vLogger.getClass().getMethod("info", String.class).invoke(vLogger, "a line for the user's log");
        assertTrue((Boolean) vFormat.getMethod("isEmmaLogFormat", File.class).invoke(null, onlyFile(vLogDir, "_tester_")));
    }

    private static File onlyFile(File pDir, String pPart) {
        File[] vFiles = pDir.listFiles((pD, pName) -> pName.contains(pPart));
        assertEquals(1, vFiles == null ? 0 : vFiles.length, "log files with " + pPart);
        return vFiles[0];
    }

    private static Bundle findBundle(String pName) {
        for (Bundle vBundle : aContext.getBundles()) {
            if (pName.equals(vBundle.getSymbolicName())) {
                return vBundle;
            }
        }
        throw new AssertionError(pName + " not installed");
    }
}
