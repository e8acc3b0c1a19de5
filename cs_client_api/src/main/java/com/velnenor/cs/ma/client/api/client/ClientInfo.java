package com.velnenor.cs.ma.client.api.client;

import java.util.Set;

/**
 * Facts about the running client application: its name, version, operating system and functions.
 */
public class ClientInfo {

    /**
     * The operating system the client runs on.
     */
    public enum Os {
        /** Microsoft Windows. */
        WINDOWS,
        /** Apple macOS. */
        MAC_OS,
        /** Linux. */
        LINUX;

        /**
         * @return true for Windows
         */
        public boolean isWindows() {
            return this == WINDOWS;
        }

        /**
         * @return true for macOS
         */
        public boolean isMacOS() {
            return this == MAC_OS;
        }
    }

    private static final String EMMA_APPLICATION_ID = "Emma";
    private static final String FLASHTOOL_APPLICATION_ID = "Flashtool";

    private final String aApplicationId;
    private final String aFriendlyName;
    private final ClientVersion aVersion;
    private final Os aOs;
    private final String aUpdateApplicationName;
    private final String aLatestInstaller;
    private final Set<OptionalFunction> aSupportedFunctions;

    /**
     * @param pApplicationId the application id, e.g. the client name sent to servers
     * @param pFriendlyName the name shown to users
     * @param pVersion the client version
     * @param pOs the operating system the client runs on
     * @param pUpdateApplicationName the application name used for application updates
     * @param pLatestInstaller the link to the latest installer
     * @param pSupportedFunctions the optional functions this client supports
     */
    public ClientInfo(String pApplicationId, String pFriendlyName, ClientVersion pVersion, Os pOs,
            String pUpdateApplicationName, String pLatestInstaller, Set<OptionalFunction> pSupportedFunctions) {
        aApplicationId = pApplicationId;
        aFriendlyName = pFriendlyName;
        aVersion = pVersion;
        aOs = pOs;
        aUpdateApplicationName = pUpdateApplicationName;
        aLatestInstaller = pLatestInstaller;
        aSupportedFunctions = Set.copyOf(pSupportedFunctions);
    }

    /**
     * @return the application id
     */
    public String getApplicationId() {
        return aApplicationId;
    }

    /**
     * @return the name shown to users
     */
    public String getFriendlyName() {
        return aFriendlyName;
    }

    /**
     * @return the client version
     */
    public ClientVersion getVersion() {
        return aVersion;
    }

    /**
     * @return the operating system the client runs on
     */
    public Os getOs() {
        return aOs;
    }

    /**
     * @return the application name used for application updates
     */
    public String getUpdateApplicationName() {
        return aUpdateApplicationName;
    }

    /**
     * @return the link to the latest installer
     */
    public String getLatestInstaller() {
        return aLatestInstaller;
    }

    /**
     * @param pFunction an optional function
     * @return true when this client supports it
     */
    public boolean isSupported(OptionalFunction pFunction) {
        return aSupportedFunctions.contains(pFunction);
    }

    /**
     * @return true when this client is the Emma application
     */
    public boolean isEmma() {
        return EMMA_APPLICATION_ID.equalsIgnoreCase(aApplicationId);
    }

    /**
     * @return true when this client is the Flashtool application
     */
    public boolean isFlashTool() {
        return FLASHTOOL_APPLICATION_ID.equalsIgnoreCase(aApplicationId);
    }
}
