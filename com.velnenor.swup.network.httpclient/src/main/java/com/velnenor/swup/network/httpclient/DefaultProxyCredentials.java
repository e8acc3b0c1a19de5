package com.velnenor.swup.network.httpclient;

import com.velnenor.swup.network.httpclient.api.ProxyCredentials;
import com.velnenor.swup.network.httpclient.api.ProxyHost;

/**
 * ProxyCredentials.
 */
public class DefaultProxyCredentials implements ProxyCredentials {

    private final ProxyHost aProxyHost;
    private final String aUserName;
    private final String aPassword;

    /**
     * Constructor.
     * @param pProxyHost the proxy host.
     * @param pUserName the user name.
     * @param pPassword the password.
     */
    public DefaultProxyCredentials(final ProxyHost pProxyHost, final String pUserName, final String pPassword) {
        this.aUserName = pUserName;
        this.aPassword = pPassword;
        this.aProxyHost = pProxyHost;
    }

    @Override
    public String getUserName() {
        return this.aUserName;
    }

    @Override
    public String getPassword() {
        return this.aPassword;
    }

    /**
     * Return the proxy host.
     * @return the proxy host.
     */
    public ProxyHost getProxyHost() {
        return this.aProxyHost;
    }

}
