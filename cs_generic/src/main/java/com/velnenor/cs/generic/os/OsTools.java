package com.velnenor.cs.generic.os;

/**
 * Facts about the operating system the program runs on. Windows, macOS and Linux are supported.
 */
public final class OsTools {

    private final String aName;
    private final String aVersion;

    private OsTools(String pName, String pVersion) {
        aName = pName;
        aVersion = pVersion;
    }

    /**
     * @return the tools for the running operating system, as told by the "os.name" and
     *         "os.version" system properties.
     * @throws UnsupportedOsException
     *             if the operating system is not supported.
     */
    public static OsTools getInstance() throws UnsupportedOsException {
        String vName = System.getProperty("os.name", "");
        if (!(vName.startsWith("Windows") || vName.startsWith("Mac") || vName.startsWith("Linux"))) {
            throw new UnsupportedOsException("Unsupported operating system: " + vName);
        }
        return new OsTools(vName, System.getProperty("os.version", ""));
    }

    /**
     * @return true on macOS.
     */
    public boolean isMacOS() {
        return aName.startsWith("Mac");
    }

    /**
     * @return the name (index 0) and version (index 1) of the operating system, e.g. "Windows 11"
     *         and "10.0".
     */
    public String[] getOSInfo() {
        return new String[] {aName, aVersion};
    }
}
