package com.velnenor.swup.network.httpclient.api;

/**
 * User name and password for one proxy.
 */
public interface ProxyCredentials {

    /**
     * @return the user name.
     */
    String getUserName();

    /**
     * @return the password.
     */
    String getPassword();

    /**
     * @return the proxy these credentials belong to.
     */
    ProxyHost getProxyHost();
}
