/*
 * Builds one shared ClientInfo from a properties resource on the classpath and the JVM's "os.name"
 * property. getClientInfo reads it on first use and caches the result for later callers.
 */
package com.velnenor.cs.ma.client.api.client;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

/**
 * Gives the {@link ClientInfo} of the running client, read once from the settings file
 * {@value #SETTINGS_FILE} that this bundle ships and the "os.name" system property.
 */
public final class ClientInfoHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    static final String SETTINGS_FILE = "/client-info.properties";

    private static ClientInfo aClientInfo;

    private ClientInfoHelper() {
    }

    /**
     * @return the client info, or null when the settings file cannot be read
     */
    public static synchronized ClientInfo getClientInfo() {
        // Null means either not read yet or a failed read, so a failed read is tried again on each
        // call.
        if (aClientInfo == null) {
            aClientInfo = readClientInfo();
        }
        return aClientInfo;
    }

    private static ClientInfo readClientInfo() {
        Properties vSettings = new Properties();
        // The leading slash resolves the name from the classpath root, not from this package; a
        // missing resource gives null, not an exception.
        try (InputStream vIn = ClientInfoHelper.class.getResourceAsStream(SETTINGS_FILE)) {
            if (vIn == null) {
                aLogger.error("Client info settings file not found: " + SETTINGS_FILE);
                return null;
            }
            vSettings.load(vIn);
        } catch (IOException vException) {
            aLogger.error("Could not read the client info settings file " + SETTINGS_FILE, vException);
            return null;
        }
        Set<OptionalFunction> vFunctions = EnumSet.noneOf(OptionalFunction.class);
        // A missing or empty property splits to one blank entry, which is skipped, as are blanks
        // in "A,,B"; a name that matches no constant makes valueOf throw IllegalArgumentException
        // out of getClientInfo.
        for (String vName : vSettings.getProperty("optional.functions", "").split(",")) {
            if (!vName.isBlank()) {
                vFunctions.add(OptionalFunction.valueOf(vName.trim()));
            }
        }
        // The OS is picked by prefix: "Windows 11" gives WINDOWS, "Mac OS X" gives MAC_OS, and
        // anything else, including an empty name, gives LINUX.
        String vOsName = System.getProperty("os.name", "");
        // Keys missing from the file make the matching ClientInfo fields null.
        return new ClientInfo(vSettings.getProperty("application.id"), vSettings.getProperty("friendly.name"),
                new ClientVersion(vSettings.getProperty("version")),
                vOsName.startsWith("Windows") ? ClientInfo.Os.WINDOWS
                        : vOsName.startsWith("Mac") ? ClientInfo.Os.MAC_OS : ClientInfo.Os.LINUX,
                vSettings.getProperty("update.application.name"), vSettings.getProperty("latest.installer"),
                vFunctions);
    }
}
