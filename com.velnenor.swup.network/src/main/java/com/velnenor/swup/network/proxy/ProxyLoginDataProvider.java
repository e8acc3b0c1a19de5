package com.velnenor.swup.network.proxy;

/**
 * Asks for proxy login data, typically by prompting the user.
 */
public interface ProxyLoginDataProvider {

    /**
     * Get login data for the proxy. May block while the user is asked.
     *
     * @return the login data, or null if none could be had.
     */
    ProxyLoginData getProxyLoginData();
}
