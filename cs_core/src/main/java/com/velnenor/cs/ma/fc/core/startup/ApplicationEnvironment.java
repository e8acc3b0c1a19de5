package com.velnenor.cs.ma.fc.core.startup;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.internal.CorePreferences;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.filesystem.FileSystemHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Facts about the computer the program runs on.
 */
public class ApplicationEnvironment {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The file, in the settings folder under the application data path, where the driver
     * installer notes the version of the phone drivers it installed.
     */
    static final String DRIVERS_VERSION_FILE = "swupdrivers.version";

    /**
     * The phone drivers are needed on Windows only, and only when
     * {@link CorePreferences#SWUP_DRIVERS_VERSION} names a version. Then the installed version
     * must be at least that one.
     *
     * @return true if no drivers are needed or the installed ones are new enough; false if they
     *         are older, missing or their version cannot be read
     */
    public boolean isSwupDriversUpToDate() {
        String vRequired =
            PreferenceStorageProvider.getStorageService().getStringValue(CorePreferences.SWUP_DRIVERS_VERSION);
        if (vRequired.isEmpty() || !System.getProperty("os.name", "").startsWith("Windows")) {
            return true;
        }
        File vFile = new File(FileSystemHelper.getInstance().getAppDataPath() + File.separator + "settings",
            DRIVERS_VERSION_FILE);
        try {
            String vInstalled = new String(Files.readAllBytes(vFile.toPath()), StandardCharsets.UTF_8).trim();
            return compareVersions(vInstalled, vRequired) >= 0;
        } catch (IOException | IllegalArgumentException pEx) {
            aLogger.warn("The installed phone drivers' version cannot be read from " + vFile, pEx);
            return false;
        }
    }

    private static int compareVersions(String pA, String pB) {
        String[] vA = pA.split("\\.");
        String[] vB = pB.split("\\.");
        for (int i = 0; i < Math.max(vA.length, vB.length); i++) {
            long vPartA = i < vA.length ? Long.parseLong(vA[i]) : 0;
            long vPartB = i < vB.length ? Long.parseLong(vB[i]) : 0;
            if (vPartA != vPartB) {
                return Long.compare(vPartA, vPartB);
            }
        }
        return 0;
    }
}
