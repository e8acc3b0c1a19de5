package com.velnenor.cs.ma.client.api.client;

/**
 * The version of the client application.
 */
public class ClientVersion {

    private final String aVersion;

    /**
     * @param pVersion the version text, e.g. "1.0.0"
     */
    public ClientVersion(String pVersion) {
        aVersion = pVersion;
    }

    /**
     * @return the version text
     */
    public String getVersion() {
        return aVersion;
    }
}
