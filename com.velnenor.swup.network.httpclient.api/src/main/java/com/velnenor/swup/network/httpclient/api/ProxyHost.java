package com.velnenor.swup.network.httpclient.api;

/**
 * A proxy identified by host name, port and scheme.
 */
public interface ProxyHost {

    /**
     * @return the host name (or address) of the proxy.
     */
    String getHostName();

    /**
     * @return the scheme used towards the proxy, for example "http".
     */
    String getScheme();

    /**
     * @return the port of the proxy.
     */
    Integer getPort();
}
