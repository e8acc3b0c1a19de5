/*
 * Immutable proxy setting built through a nested builder that checks the fields against the config
 * type. Manual settings need a host and a positive port, auto and direct settings must have
 * neither, and refresh is allowed only with auto. The constants cover the settings that need no
 * host; equals and hashCode compare all four fields so configs can be compared by value.
 */
package com.velnenor.swup.network.proxy;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * Represents the proxy configuration.
 */
public class ProxyConfig {

    /** Automatic proxy configuration. */
    public static final ProxyConfig AUTO = new ProxyConfig.Builder(ProxyService.ProxyConfigType.CONFIG_AUTO)
            .refresh(false)
            .build();

    /** Automatic proxy configuration with refresh enabled. */
    public static final ProxyConfig AUTO_REFRESH = new ProxyConfig.Builder(ProxyService.ProxyConfigType.CONFIG_AUTO)
            .refresh(true)
            .build();

    /** Direct configuration, no proxy. */
    public static final ProxyConfig DIRECT = new ProxyConfig.Builder(ProxyService.ProxyConfigType.CONFIG_DIRECT).build();

    private final ProxyService.ProxyConfigType aProxyConfigType;

    private final String aHost;

    private final int aPort;

    private final boolean aRefresh;

    /**
     * Creates a {@link ProxyConfig.Builder}.
     *
     * <p>Example:
     * <code>
     * ProxyConfig proxyConfig = new ProxyConfig.Builder(ProxyService.ProxyConfigType.CONFIG_MANUAL)
     *                                           .host("203.0.113.4")
     *                                           .port(8080)
     *                                           .build();
     * ProxyConfig proxyConfig = new ProxyConfig.Builder(ProxyService.ProxyConfigType.CONFIG_DIRECT).build();
     * ProxyConfig proxyConfig = new ProxyConfig.Builder(ProxyService.ProxyConfigType.CONFIG_AUTO)
     *                                           .refresh(true)
     *                                           .build();
     * </code>
     */
    public static class Builder {
        private final ProxyService.ProxyConfigType aProxyConfigType;

        private String aHost;

        /**
         * Defaults to 0, which build treats as no port.
         */
        private int aPort;

        private boolean aRefresh;

        public Builder(ProxyService.ProxyConfigType pProxyConfigType) {
            aProxyConfigType = pProxyConfigType;
        }

        public Builder host(String pHost) {
            aHost = pHost;
            return this;
        }

        public Builder port(int pPort) {
            aPort = pPort;
            return this;
        }

        public Builder refresh(boolean pRefresh) {
            aRefresh = pRefresh;
            return this;
        }

        /**
         * Preconditions.checkState throws IllegalStateException on a failed check, e.g. a MANUAL
         * builder given host "h" but no port fails because aPort is 0, and a DIRECT builder with
         * port(8080) fails the second check.
         */
        public ProxyConfig build() {

            if(ProxyService.ProxyConfigType.CONFIG_MANUAL == aProxyConfigType) {
                Preconditions.checkState(aHost != null && !aHost.isEmpty() && aPort > 0);
            } else {
                // An empty host counts as no host, so host("") passes for AUTO and DIRECT and is
                // kept as "", making the config unequal to one whose host is null.
                Preconditions.checkState((aHost == null || aHost.isEmpty()) && aPort == 0);
            }

            if(aRefresh) {
                // refresh(true) on MANUAL or DIRECT fails here.
                Preconditions.checkState(ProxyService.ProxyConfigType.CONFIG_AUTO == aProxyConfigType);
            }

            // Fields are copied, so builder calls after build do not change the returned config.
            return new ProxyConfig(this);
        }
    }

    ProxyConfig(Builder pBuilder) {
        aProxyConfigType = pBuilder.aProxyConfigType;
        aHost = pBuilder.aHost;
        aPort = pBuilder.aPort;
        aRefresh = pBuilder.aRefresh;
    }

    public ProxyService.ProxyConfigType getProxyConfigType() {
        return aProxyConfigType;
    }

    public String getHost() {
        return aHost;
    }

    public int getPort() {
        return aPort;
    }

    public boolean isRefresh() {
        return aRefresh;
    }

    @Override
    public int hashCode() {
        return Objects.hash(aProxyConfigType, aHost, aPort, aRefresh);
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj == null) { return false; }
        // Exact class match, so a subclass instance never equals a ProxyConfig.
        if (this.getClass() != pObj.getClass()) { return false; }
        ProxyConfig other = (ProxyConfig) pObj;
        if (!Objects.equals(this.aProxyConfigType, other.aProxyConfigType) ||
                !Objects.equals(this.aHost, other.aHost) ||
                this.aPort != other.aPort ||
                this.aRefresh != other.aRefresh) {
            return false;
        }
        return true;
    }
}
