package com.velnenor.swup.network.proxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * ProxyServiceFactory returns an MAProxyService as the implementation. In ProxyConfig.Builder,
 * only CONFIG_MANUAL carries a host and port, and only CONFIG_AUTO may refresh.
 */
public interface ProxyService {

    /** Enumeration holding the different proxy configurations. */
    public enum ProxyConfigType {

        /** Detect proxy automatically. */
        CONFIG_AUTO,

        /** Manual configuration. */
        CONFIG_MANUAL,

        /** Do not use proxy. */
        CONFIG_DIRECT,
    };

    /**
     * Register a proxy login data provider that will be used to authenticate against the
     * proxy server.
     *
     * @param pProvider provider that will be used in the case of proxy authentication
     */
    void setProxyLoginDataProvider(ProxyLoginDataProvider pProvider);

    ProxyLoginDataProvider getProxyLoginDataProvider();

    /**
     * Provides the current proxy configuration type.
     *
     * @return the current configuration type
     */
    ProxyConfigType getCurrentConfig();

    /**
     * @param pProxyConfigType The proxy config type for which to return
     * @return the current proxy configuration.
     */
    List<Proxy> getConfig(ProxyConfigType pProxyConfigType, URL pUrl);

    /**
     * Enables the proxy config according to the current values stored in the service
     *
     * @return true if successful and false otherwise.
     */
    boolean save();

    /**
     * Registers the valid ProxyResolver(s) that may be used.
     *
     * @param pResolver the resolvers
     */
    public void configure(ProxyResolver[] pResolver);

    /**
     * The ProxyConfig has already passed its Builder's per-type checks: host and port only for
     * manual, refresh only for auto.
     */
    public void setProxyConfig(ProxyConfig pProxyConfig);

    /**
     * Adds the given class name to the suppressed classes.
     *
     * @param pClassName
     *            fully qualified class name
     */
    public void addSuppressedClass(String pClassName);

    /**
     * Stores the given proxy config type as the previous proxy setting.
     *
     * @param pProxyConfigType
     *            the config type, i.e. the old one to back up and not the new one
     */
    void setPreviousProxySetting(ProxyConfigType pProxyConfigType);

    boolean getPreviousProxySetting(ProxyConfigType pProxyConfigType);

}
