/*
 * Holds a fixed set of GA4 connection and measurement settings, passed once to the constructor and
 * returned unchanged by the IGAConfiguration getters. Settings that GA4 doesn't take as input are
 * answered with constants: empty credentials, no certificate pinning and silent proxy
 * authentication. The single-hit path also serves as the batch path. One timeout value serves as
 * both the connection and the socket timeout.
 */
package com.velnenor.swup.ub.ga.api;

public class GA4Configuration implements IGAConfiguration
{

    private final String aHost;
    private final int aPort;
    private final String aScheme;
    private final int aConnectionTimeout;
    private final int aMaxNbrConnections;
    /**
     * Returned through getTrackingID, so the measurement ID fills the slot that the interface
     * calls the tracking ID.
     */
    private final String aMeasurementID;
    private final int aAPIVersion;
    private final String aSinglePath;
    private final String aUserAgent;
    private final String aGAID;

    /**
     * The three adjacent int parameters (connections, timeout, port) share a type, so passing them
     * in the wrong order still compiles and only shows up as wrong connection behaviour.
     */
    public GA4Configuration(String pMeasurementID, int pAPIVersion, String pHost, String pScheme,
                            int pMaxNrOfConnections, int pTimeout, int pPort, String pSinglePath,
                            String pUserAgent, String pGAID)
    {
        aMeasurementID = pMeasurementID;
        aAPIVersion = pAPIVersion;
        aHost = pHost;
        aScheme = pScheme;
        aMaxNbrConnections = pMaxNrOfConnections;
        aConnectionTimeout = pTimeout;
        aPort = pPort;
        aSinglePath = pSinglePath;
        aUserAgent = pUserAgent;
        aGAID = pGAID;
    }



    @Override
    public String getUserAgent()
    {
        return aUserAgent;
    }

    @Override
    public String getUsername()
    {
        return "";
    }

    @Override
    public String getPassword()
    {
        return "";
    }

    @Override
    public String getHost()
    {
        return aHost;
    }

    @Override
    public int getPort()
    {
        return aPort;
    }

    @Override
    public int getConnectionTimeout()
    {
        return aConnectionTimeout;
    }

    @Override
    public int getSocketTimeout()
    {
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
    public int getMaxNbrConnections()
    {
        return aMaxNbrConnections;
    }

    @Override
    public String getTrackingID() { return  aMeasurementID; }

    @Override
    public int getAPIVersion() { return  aAPIVersion; }

    @Override
    public String getSinglePath() { return aSinglePath; }

    /**
     * Returns the single-hit path, so batch and single requests share one endpoint path and there
     * is no batch path to set.
     */
    @Override
    public String getBatchPath() { return  getSinglePath(); }

    @Override
    public String getGAID()
    {
        return aGAID;
    }

    @Override
    public boolean useSilentProxyAuthenticationScheme()
    {
        return true;
    }
}
