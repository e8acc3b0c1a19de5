package com.velnenor.swup.ecs.communication.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * ESS configuration class.
 */
public class ESSConfiguration implements CommunicationConfiguration {

    /**
     * With the default constructor, nothing is set until the setters are called. Booleans start
     * false, strings null and numbers 0, so the token interval starts at zero and the token never
     * expires locally.
     */
    private boolean aUseAuthentication;
    private String aUserAgent;
    private String aUsername;
    private String aPassword;
    private String aScheme;
    private String aHost;
    private int aPort;
    private String aWebservicePath;
    private String aAccessPath;
    private int aConnectionTimeout;
    private int aMaxNbrConnections;
    private int aSocketTimeout;
    /**
     * In milliseconds. Zero means no local expiry; see setTokenValidationInterval.
     */
    private long aTokenValidationInterval;

    /**
     * Default constructor. All fields keep their default values.
     */
    public ESSConfiguration() {
        // Default constructor.
    }

    /**
     * Constructor. Initialise a new configuration with values from the given configuration.
     *
     * @param pEssConfiguration another configuration to load values from.
     */
    public ESSConfiguration(ESSConfiguration pEssConfiguration) {
        // Copies every field one by one. A new field must be added here as well, or copies made
        // with this constructor will keep its default value.
        aUseAuthentication = pEssConfiguration.aUseAuthentication;
        aUserAgent = pEssConfiguration.aUserAgent;
        aUsername = pEssConfiguration.aUsername;
        aPassword = pEssConfiguration.aPassword;
        aScheme = pEssConfiguration.aScheme;
        aHost = pEssConfiguration.aHost;
        aPort = pEssConfiguration.aPort;
        aWebservicePath = pEssConfiguration.aWebservicePath;
        aAccessPath = pEssConfiguration.aAccessPath;
        aConnectionTimeout = pEssConfiguration.aConnectionTimeout;
        aMaxNbrConnections = pEssConfiguration.aMaxNbrConnections;
        aSocketTimeout = pEssConfiguration.aSocketTimeout;
        aTokenValidationInterval = pEssConfiguration.aTokenValidationInterval;
    }

    /**
     * Get shall an authentication be performed
     *
     * @return true if shall authenticate.
     */
    public boolean getUseAuthentication() {
        return aUseAuthentication;
    }

    /**
     * Describes if an authentication shall be performed or not.
     *
     * @param pUseAuthentication true to perform authentication.
     */
    public void setUseAuthentication(boolean pUseAuthentication) {
        aUseAuthentication = pUseAuthentication;
    }

    /**
     * Get User agent string sent to ESS
     *
     * @return the user agent.
     */
    public String getUserAgent() {
        return aUserAgent;
    }

    /**
     * Sets user agent string sent to ESS
     *
     * @param pUserAgent the user agent.
     */
    public ESSConfiguration setUserAgent(String pUserAgent) {
        aUserAgent = pUserAgent;
        // Returning this lets setters be chained. Only the user agent, username, password, host,
        // webservice path and port setters do this; the others return void and end a chain.
        return this;
    }

    /**
     * Get user name String that will be used to authenticate the connection to ESS
     *
     * @return the user name.
     */
    public String getUsername() {
        return aUsername;
    }

    /**
     * Set user name String that will be used to authenticate the connection to ESS
     *
     * @param pUsername the user name.
     */
    public ESSConfiguration setUsername(String pUsername) {
        aUsername = pUsername;
        return this;
    }

    /**
     * Get password String that will be used to authenticate the connection to ESS
     *
     * @return the password.
     */
    public String getPassword() {
        return aPassword;
    }

    /**
     * Set password String that will be used to authenticate the connection to ESS
     *
     * @param pPassword the password.
     */
    public ESSConfiguration setPassword(String pPassword) {
        aPassword = pPassword;
        return this;
    }

    /**
     * Get host name.
     *
     * @return the host name.
     */
    public String getHost() {
        return aHost;
    }

    /**
     * Sets host name.
     *
     * @param pHost the host name.
     */
    public ESSConfiguration setHost(String pHost) {
        aHost = pHost;
        return this;
    }

    /**
     * Get webservice path.
     *
     * @return The webservice path.
     */
    public String getWebservicePath() {
        return aWebservicePath;
    }

    /**
     * Set webservice path.
     *
     * @param pWebservicePath The webservice path.
     */
    public ESSConfiguration setWebservicePath(String pWebservicePath) {
        aWebservicePath = pWebservicePath;
        return this;
    }

    /**
     * Get port.
     *
     * @return the port.
     */
    public int getPort() {
        return aPort;
    }

    /**
     * Set port.
     *
     * @param pPort the port.
     */
    public ESSConfiguration setPort(int pPort) {
        aPort = pPort;
        return this;
    }

    /**
     * Get access path.
     *
     * @return the access path.
     */
    public String getAccessPath() {
        return aAccessPath;
    }

    /**
     * Set access path.
     *
     * @param pAccessPath the access path.
     */
    public void setAccessPath(String pAccessPath) {
        aAccessPath = pAccessPath;

    }

    /**
     * Get connection timeout.
     *
     * @return the connection timeout.
     */
    public int getConnectionTimeout() {
        return aConnectionTimeout;
    }

    /**
     * Set connection timeout.
     *
     * @param pConnectionTimeout the connection timeout.
     */
    public void setConnectionTimeout(int pConnectionTimeout) {
        aConnectionTimeout = pConnectionTimeout;
    }

    /**
     * Get maximal number of active connection.
     *
     * @return Get maximal number of connections.
     */
    public int getMaxNbrConnections() {
        return aMaxNbrConnections;
    }

    /**
     * Set maximal number of active connection.
     *
     * @param pMaxNbrConnections the maximal number of connections.
     */
    public void setMaxNbrConnections(int pMaxNbrConnections) {
        aMaxNbrConnections = pMaxNbrConnections;
    }

    /**
     * Get socket timeout.
     *
     * @return Get socket timeout.
     */
    public int getSocketTimeout() {
        return aSocketTimeout;
    }

    /**
     * Set socket timeout.
     *
     * @param pSocketTimeout the socket timeout.
     */
    public void setSocketTimeout(int pSocketTimeout) {
        aSocketTimeout = pSocketTimeout;
    }

    /**
     * Set the scheme to use.
     *
     * @param pScheme the scheme to set.
     */
    public void setScheme(String pScheme) {
        aScheme = pScheme;
    }

    /**
     * Get the scheme used.
     *
     * @return the scheme used.
     */
    public String getScheme() {
        return aScheme;
    }

    /**
     * Set the interval (in milliseconds) after which the ESS token expires and will have to be
     * revalidated. If pTokenValidationInterval is set to zero, then the token is always valid and
     * will never expire locally.
     *
     * @param pTokenValidationInterval - the interval. As long as interval has not elapsed (since
     *            the last validation) we assume that the token is valid without checking it.
     */
    public void setTokenValidationInterval(long pTokenValidationInterval) {
        aTokenValidationInterval = pTokenValidationInterval;
    }

    /**
     * Gets the interval (in milliseconds) for recheck of validity of ESS token. See
     * <tt>setTokenValidationInterval</tt> for more info.
     *
     * @return the interval
     */
    public long getTokenValidationInterval() {
        return aTokenValidationInterval;
    }

    /**
     * Always true, whatever the other fields hold. There is no field or setter for it, so the copy
     * constructor has nothing to carry over.
     */
    public boolean isCertificatePinningUsed() {
        return true;
    }

    @Override
    public String toString() {
        // Lists every field except the password and the certificate pinning flag. The username is
        // written as stored, and the token interval comes last.
        StringBuilder vStringBuilder = new StringBuilder("ESSConfiguration: ");
        vStringBuilder.append("AccessPath: ");
        vStringBuilder.append(aAccessPath);
        vStringBuilder.append(", ConnectionTimeout: ");
        vStringBuilder.append(aConnectionTimeout);
        vStringBuilder.append(", Host: ");
        vStringBuilder.append(aHost);
        vStringBuilder.append(", MaxNbrConnections: ");
        vStringBuilder.append(aMaxNbrConnections);
        vStringBuilder.append(", Password: ");
        // Fixed text stands in for the password, so the password never appears in the output.
        vStringBuilder.append("you whish");
        vStringBuilder.append(", Port: ");
        vStringBuilder.append(aPort);
        vStringBuilder.append(", Scheme: ");
        vStringBuilder.append(aScheme);
        vStringBuilder.append(", SocketTimeout: ");
        vStringBuilder.append(aSocketTimeout);
        vStringBuilder.append(", UseAuthentication: ");
        vStringBuilder.append(aUseAuthentication);
        vStringBuilder.append(", UserAgent: ");
        vStringBuilder.append(aUserAgent);
        vStringBuilder.append(", Username: ");
        vStringBuilder.append(aUsername);
        vStringBuilder.append(", WebservicePath: ");
        vStringBuilder.append(aWebservicePath);
        vStringBuilder.append(", TokenValidationInterval: ");
        vStringBuilder.append(aTokenValidationInterval);
        return vStringBuilder.toString();
    }
}
