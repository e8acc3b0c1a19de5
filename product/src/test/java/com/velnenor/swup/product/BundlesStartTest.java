/*
 * Runs inside the framework started by the Equinox base class and checks two things. Every bundle
 * of the product must have resolved, with the project's own bundles active. The logging bundle
 * must write a startup log that moves to a per-user file once a user name is set.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * Every bundle of the install folder resolves and the project's own start; logging works there.
 */
class BundlesStartTest extends Equinox {

    @Test
    void everyBundleResolvesAndTheProjectsStart() {
        List<String> vProblems = new ArrayList<>();
        for (Bundle vBundle : aContext.getBundles()) {
            String vName = vBundle.getSymbolicName();
            // Project bundles are picked by symbolic-name prefix; only they must be ACTIVE, while
            // the others only need to have resolved.
            boolean vOwn = vName.startsWith("com.velnenor") || vName.startsWith("com.sonyericsson")
                    || vName.startsWith("swup.");
            int vState = vBundle.getState();
            if (vBundle.getHeaders().get("Eclipse-PlatformFilter") != null) {
                continue; // for another system: it stays installed here
            }
            // INSTALLED means the bundle did not resolve.
            if (vState == Bundle.INSTALLED || (vOwn && vState != Bundle.ACTIVE)) {
                vProblems.add(vName + " state " + vState);
            }
        }
        // Comparing with an empty list reports every failing bundle and its state at once.
        assertEquals(List.of(), vProblems);
    }

    @Test
    void aSecuredLogFileIsWrittenAndSwitchesToTheUsersFile() throws Exception {
        Bundle vLogging = findBundle("com.sonyericsson.cs.logging");
        // The logging classes are reached through the bundle's class loader and called
        // reflectively.
        Class<?> vHandler = vLogging.loadClass("com.sonyericsson.cs.logging.LoggingHandler");
        Object vLogger = vHandler.getMethod("createLogger", String.class).invoke(null, "test");
        vLogger.getClass().getMethod("info", String.class).invoke(vLogger, "a line for the startup log");
        File vLogDir = new File(PRODUCT, "log");
        File vStartup = onlyFile(vLogDir, "_startup_");
        Class<?> vFormat = vLogging.loadClass("com.sonyericsson.cs.logging.LogFormat");
        assertTrue((Boolean) vFormat.getMethod("isEmmaLogFormat", File.class).invoke(null, vStartup));

        // Setting a user name switches logging to a file carrying that name, and the next line
        // must land there.
        vHandler.getMethod("setUsername", Optional.class).invoke(null, Optional.of("tester"));
        vLogger.getClass().getMethod("info", String.class).invoke(vLogger, "a line for the user's log");
        assertTrue((Boolean) vFormat.getMethod("isEmmaLogFormat", File.class).invoke(null, onlyFile(vLogDir, "_tester_")));
    }

    private static File onlyFile(File pDir, String pPart) {
        File[] vFiles = pDir.listFiles((pD, pName) -> pName.contains(pPart));
        // Exactly one matching file must exist; listFiles gives null for a missing folder, which
        // counts as zero.
        assertEquals(1, vFiles == null ? 0 : vFiles.length, "log files with " + pPart);
        return vFiles[0];
    }
}
