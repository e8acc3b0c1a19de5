/*
 * Holds the fixed settings for sending and archiving tracking data, all of them set once in the
 * constructor. The archivation text is turned into an ArchivationFlag there, so later reads only
 * ever see the enum. The CommunicationConfiguration methods give the HTTP layer its endpoint,
 * timeouts, connection limit and user agent. Credentials are always null, and certificate pinning
 * is always reported as used.
 */
package com.velnenor.swup.ecs.tracking.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

import java.io.File;

/**
 * Configuration for the Tracking feature.
 *
 */
public final class TrackingConfiguration implements CommunicationConfiguration {

    public static enum ArchivationFlag {
        DONT_SAVE("dont.save"), SAVE("save"), SAVE_READABLE("save.readable");
        private final String stateAsString;

        private ArchivationFlag(String pString) {
            stateAsString = pString;
        }

        private String getStateString() {
            return stateAsString;
        }

        /**
         * Compares the text to each constant's string, ignoring case; when nothing matches it
         * returns DONT_SAVE. For example "Save.Readable" gives SAVE_READABLE, while "archive"
         * gives DONT_SAVE. The argument must not be null, because equalsIgnoreCase is called on
         * it.
         */
        static ArchivationFlag getArchiveFlag(String pArchiveStateAsString) {
            ArchivationFlag finalState = DONT_SAVE;
            for (ArchivationFlag state : ArchivationFlag.values()) {
                if (pArchiveStateAsString.equalsIgnoreCase(state.getStateString())) {
                    finalState = state;
                }
            }
            return finalState;
        }

    };


    private final String host;
    private final int port;
    private final String scheme;

    private final ArchivationFlag archivationFlag;
    private final int connectionTimeout;
    private final int maxNbrConnections;
    private final String clientFriendlyName;
    private final String clientVersion;
    private final File storageLocation;
    private final int storageDays;
    /**
     * Creates a configuration containing the values.
     * @param pHost The host of the endpoint to send tracking to.
     * @param pPort The port the tracking should be send to.
     * @param pScheme the scheme that should be used. https http...
     * @param pConnectionTimeout
     * @param pMaxNbrConnections
     * @param pStorageLocation
     * @param pStorageDays
     * @param ArchivationString
     * @param pClientFriendlyName
     * @param pClientVersion
     */
    public TrackingConfiguration(String pHost, int pPort, String pScheme
            , int pConnectionTimeout, int pMaxNbrConnections, File pStorageLocation, int pStorageDays
            , String ArchivationString, String pClientFriendlyName, String pClientVersion) {
        host = pHost;
        port = pPort;
        scheme = pScheme;
        connectionTimeout = pConnectionTimeout;
        maxNbrConnections = pMaxNbrConnections;

        storageLocation = pStorageLocation;
        storageDays = pStorageDays;
        // Unknown or misspelled values end up as DONT_SAVE here rather than failing construction.
        archivationFlag = ArchivationFlag.getArchiveFlag(ArchivationString);

        clientFriendlyName = pClientFriendlyName;
        clientVersion = pClientVersion;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }


    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public int getMaxNbrConnections() {
        return maxNbrConnections;
    }

    public File getStorageLocation() {
        return storageLocation;
    }
    public int getStorageDays() {
        return storageDays;
    }

    public ArchivationFlag getAchivationFlag() {
        return archivationFlag;
    }
    @Override
    public String getUserAgent() {
        // Built anew on each call from the JVM property; for example name "Client" and version
        // "2.0" give "Client/2.0 (Java/" followed by the running Java version and ")".
        return clientFriendlyName + "/" + clientVersion + " (Java/" + System.getProperty("java.version") + ")";
    }

    @Override
    public String getUsername() {
        // No credentials are supplied for the tracking endpoint, and the password below is null as
        // well.
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public int getSocketTimeout() {
        // Reuses the connection timeout, so one value governs both connecting and reading.
        return getConnectionTimeout();
    }

    @Override
    public boolean isCertificatePinningUsed() {
        // Fixed to true, so this configuration never turns pinning off.
        return true;
    }

}
