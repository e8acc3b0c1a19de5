package com.velnenor.swup.network.httpclient.api;

/**
 * Proxy credentials are looked up by host, port and scheme, and the outcome of each proxy login is
 * reported back through proxyLoginSucceed or proxyLoginFailed.
 */
public interface ProxyCredentialsProvider {

    /**
     * Method tests the proxy's credentials previously stored in the data base.
     *
     * @param pHost - the proxy host.
     *
     * @param pPort - the proxy port.
     *
     * @param pScheme - the proxy scheme.
     *
     * @return The proxy credentials, will return Null if valid Credentials cant be found
     *         in the data base.
     */
    @Deprecated
    ProxyCredentials getProxyCredentialsNonBlocking(String pHost, int pPort,
                                                             String pScheme);

    /**
     * Used for creating proxy credentials. This call may be blocking, depending on if the
     * implementation makes user prompt or looks for stored credentials.
     *
     * @param pHost - the proxy host.
     *
     * @param pPort - the proxy port.
     *
     * @param pScheme - the proxy scheme.
     *
     * @return ProxyCredentials for the specified host, port, and scheme.
     */
    @Deprecated
    default ProxyCredentials getProxyCredentialsBlocking(final String pHost, final int pPort,
                                                         final String pScheme) {
        // By default this falls back to the non-blocking lookup, so an implementation that never
        // prompts the user needs only the stored-credentials path, and this may also return null
        // when no valid credentials are found.
        return getProxyCredentialsNonBlocking(pHost, pPort, pScheme);
    }

    /**
     * This method stored the proxy credentials saved in the parameter, in the credentials data
     * base, and will clear all other credential information for the proxy, this to prevent previous
     * invalid credentials to be stored in the application.
     *
     * @param pProxyCredentials - the proxy credentials object.
     */
    void proxyLoginSucceed(ProxyCredentials pProxyCredentials);

    /**
     * Method to report about a failed attempt to use a proxy with valid or invalid credentials.
     *
     * @param pProxyHost   - the proxy host.
     *
     * @param pProxyPort   - the proxy port.
     *
     * @param pProxyScheme - the proxy scheme.
     */
    void proxyLoginFailed(String pProxyHost, int pProxyPort, String pProxyScheme);

    /**
     * Should clear the data base of all the last used proxy credentials.
     */
    void clearAllProxyCredentials();
}
