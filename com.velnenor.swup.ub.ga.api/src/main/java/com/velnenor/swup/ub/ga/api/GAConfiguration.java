/*
 * Holds Google Analytics connection and tracking settings, set once through the constructor and
 * returned unchanged by the IGAConfiguration getters. Unlike the GA4 variant, it keeps a batch
 * path separate from the single-hit path. Some answers are fixed rather than configured: empty
 * user name and password, no certificate pinning, and silent proxy authentication. One timeout
 * value serves as both the connection and the socket timeout.
 */
package com.velnenor.swup.ub.ga.api;

/**
 * Represents configuration of Google Analytics.
 */
public class GAConfiguration implements IGAConfiguration 
{

    private final String aHost;
    private final int aPort;
    private final String aScheme;
    private final int aConnectionTimeout;
    private final int aMaxNbrConnections;
    private final String aTrackingID;
    private final int aAPIVersion;
    private final String aSinglePath;
    private final String aBatchPath;
    private final String aUserAgent;
    private final String aGAID;


    /**
     * Constructs the GAConfiguration
     */
    public GAConfiguration(String pTrackingID, int pAPIVersion, String pHost, String pScheme, int pMaxNrOfConnections, int pTimeout, int pPort, String pSinglePath, String pBatchPath, String pUserAgent, String pGAID) {
        aTrackingID = pTrackingID;
        aAPIVersion = pAPIVersion;
        aHost = pHost;
        aScheme = pScheme;
        aMaxNbrConnections = pMaxNrOfConnections;
        aConnectionTimeout = pTimeout;
        aPort = pPort;
        aSinglePath = pSinglePath;
        aBatchPath = pBatchPath;
        aUserAgent = pUserAgent;
        aGAID = pGAID;
    }



    @Override
    public String getUserAgent() {
        return aUserAgent;
    }

    @Override
    public String getUsername() {
        return "";
    }

    @Override
    public String getPassword() {
        return "";
    }

    @Override
    public String getHost() {
        return aHost;
    }

    @Override
    public int getPort() {
        return aPort;
    }

    @Override
    public int getConnectionTimeout() {
        return aConnectionTimeout;
    }

    @Override
    public int getSocketTimeout() {
        // Reuses the connection timeout, since there is no separate socket timeout field.
        return aConnectionTimeout;
    }

    @Override
    public String getScheme()
    {
        return aScheme;
    }

    @Override
    public boolean isCertificatePinningUsed()
    {
        return false;
    }

    @Override
    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }

    @Override
    public String getTrackingID() { return  aTrackingID; }

    @Override
    public int getAPIVersion() { return  aAPIVersion; }

    @Override
    public String getSinglePath() { return aSinglePath; }

    @Override
    public String getBatchPath() { return  aBatchPath;  }

    @Override
    public String getGAID()
    {
        return aGAID;
    }

    @Override
    public boolean useSilentProxyAuthenticationScheme() {
        return true;
    }

}
