package com.velnenor.swup.rca.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * RCA configuration.
 */
public final class RCAConfiguration implements CommunicationConfiguration {

    /**
     * Logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * All fields are final and assigned once in the constructor with no validation, so a bad port,
     * timeout or size is accepted as given.
     */
    private final String aHost;
    private final String aPath;
    private final int aPort;
    private final String aScheme;
    private final int aConnectionTimeout;
    private final int aMaxNbrConnections;
    private final int aServerErrorWaitTimeMinutes;
    private final boolean aUploadData;

    private final File aStorageLocation;
    private final int aStorageDays;
    private final int aStorageMaxSizeMb;

    private final String aClientName;
    private final String aClientFriendlyName;
    private final String aClientVersion;
    private final String aClientUser;
    /**
     * Not passed in: it is derived in the constructor from the local host and may be null.
     */
    private final String aClientInternalIPAddress;

    /**
     * @param pHost
     *            The host name
     * @param pPath
     *            The path
     * @param pPort
     *            The port
     * @param pScheme
     *            The scheme
     * @param pConnectionTimeout
     *            The connection timeout
     * @param pMaxNbrConnections
     *            The maximum number of connections
     * @param pServerErrorWaitTimeMinutes
     *            The wait time in minutes
     * @param pUploadData
     *            Specifies if RCA data uploading is enabled
     * @param pStorageLocation
     *            Storage location for RCA data files
     * @param pStorageDays
     *            Maximum storage time
     * @param pStorageMaxSizeMb
     *            Maximum storage size
     * @param pClientName
     *            The client name
     * @param pClientFriendlyName
     *            The client name used in the user-agent
     * @param pClientVersion
     *            The client version
     * @param pClientUser
     *            The user name
     */
    public RCAConfiguration(final String pHost, final String pPath, final int pPort, final String pScheme, final int pConnectionTimeout,
            final int pMaxNbrConnections, final int pServerErrorWaitTimeMinutes, final boolean pUploadData, final File pStorageLocation,
            final int pStorageDays, final int pStorageMaxSizeMb, final String pClientName, final String pClientFriendlyName,
            final String pClientVersion, final String pClientUser) {
        aHost = pHost;
        aPath = pPath;
        aPort = pPort;
        aScheme = pScheme;
        aConnectionTimeout = pConnectionTimeout;
        aMaxNbrConnections = pMaxNbrConnections;
        aServerErrorWaitTimeMinutes = pServerErrorWaitTimeMinutes;
        aUploadData = pUploadData;
        aStorageLocation = pStorageLocation;
        aStorageDays = pStorageDays;
        aStorageMaxSizeMb = pStorageMaxSizeMb;
        aClientName = pClientName;
        aClientFriendlyName = pClientFriendlyName;
        aClientVersion = pClientVersion;
        aClientUser = pClientUser;

        // The local address is looked up once, at construction, and never refreshed, so a later
        // network change is not reflected.
        String vLocalHost = null;
        try {
            vLocalHost = InetAddress.getLocalHost().getHostAddress();
        } catch (final UnknownHostException pEx) {
            // A failed lookup is only logged at debug and trace level; construction still succeeds
            // and the address stays null.
            aLogger.debug("Ignoring exception for unknown host");
            aLogger.trace(pEx);
        }
        aClientInternalIPAddress = vLocalHost;
    }

    @Override
    public String getHost() {
        return aHost;
    }

    @Override
    public String getPath() {
        return aPath;
    }

    @Override
    public int getPort() {
        return aPort;
    }

    @Override
    public String getScheme() {
        return aScheme;
    }

    @Override
    public String getUserAgent() {
        // Combines the friendly name, the version and the running JVM version, for example
        // "Tool/2.1 (Java/17.0.2)"; a null name or version prints as "null".
        return aClientFriendlyName + "/" + aClientVersion + " (Java/" + System.getProperty("java.version") + ")";
    }

    @Override
    public boolean isCertificatePinningUsed() {
        // Pinning is always on for this connection; no field or constructor argument can turn it
        // off.
        return true;
    }

    @Override
    public String getUsername() {
        // No credentials are sent: both username and password are always null.
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public int getConnectionTimeout() {
        return aConnectionTimeout;
    }

    @Override
    public int getSocketTimeout() {
        // The socket timeout reuses the connection timeout, so one setting controls both.
        return getConnectionTimeout();
    }

    @Override
    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }

    @Override
    public int getServerErrorWaitTimeMinutes() {
        return aServerErrorWaitTimeMinutes;
    }

    /**
     * @return upload enabled
     */
    public boolean isUploadEnabled() {
        return aUploadData;
    }

    /**
     * @return storage location
     */
    public File getStorageLocation() {
        return aStorageLocation;
    }

    /**
     * @return storage days
     */
    public int getStorageDays() {
        return aStorageDays;
    }

    /**
     * @return storage max size in Mb
     */
    public int getStorageMaxSizeMb() {
        return aStorageMaxSizeMb;
    }

    /**
     * @return client name
     */
    public String getClientName() {
        return aClientName;
    }

    /**
     * @return client version
     */
    public String getClientVersion() {
        return aClientVersion;
    }

    /**
     * @return client user
     */
    public String getClientUser() {
        return aClientUser;
    }

    /**
     * @return client internal IP address
     */
    public String getClientInternalIPAddress() {
        return aClientInternalIPAddress;
    }
}
