/*
 * Holds a proxy host name, an optional Integer port and a scheme, all fixed at construction.
 * equals and hashCode compare all three fields with null handled, so equal hosts behave as one key
 * in hash-based collections.
 */
package com.velnenor.swup.network.httpclient;

import com.velnenor.swup.network.httpclient.api.ProxyHost;

/**
 * ProxyHost.
 */
public class DefaultProxyHost implements ProxyHost {

    private final String aHostName;
    private final String aScheme;
    private final Integer aPort;

    /**
     * Constructor.
     * @param pHostName the host name.
     * @param pPort the port.
     * @param pScheme the scheme.
     */
    public DefaultProxyHost(final String pHostName, final Integer pPort, final String pScheme) {
        this.aHostName = pHostName;
        this.aPort = pPort;
        this.aScheme = pScheme;
    }

    @Override
    public String getHostName() {
        return this.aHostName;
    }

    @Override
    public String getScheme() {
        return this.aScheme;
    }

    @Override
    public Integer getPort() {
        return this.aPort;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.aHostName == null) ? 0 : this.aHostName.hashCode());
        result = prime * result + ((this.aPort == null) ? 0 : this.aPort.hashCode());
        result = prime * result + ((this.aScheme == null) ? 0 : this.aScheme.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a
        // DefaultProxyHost.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final DefaultProxyHost other = (DefaultProxyHost) obj;
        // Each field matches when both sides are null or the values are equal. The port is
        // compared with Integer.equals rather than by reference.
        if (this.aHostName == null) {
            if (other.aHostName != null) {
                return false;
            }
        } else if (!this.aHostName.equals(other.aHostName)) {
            return false;
        }
        if (this.aPort == null) {
            if (other.aPort != null) {
                return false;
            }
        } else if (!this.aPort.equals(other.aPort)) {
            return false;
        }
        if (this.aScheme == null) {
            if (other.aScheme != null) {
                return false;
            }
        } else if (!this.aScheme.equals(other.aScheme)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DefaultProxyHost [aHostName=" + this.aHostName + ", aScheme=" + this.aScheme + ", aPort="
                + this.aPort + "]";
    }
}
