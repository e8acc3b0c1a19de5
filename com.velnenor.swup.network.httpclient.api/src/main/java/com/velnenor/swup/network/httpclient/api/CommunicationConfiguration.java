package com.velnenor.swup.network.httpclient.api;

/**
 * The settings a CommunicationClient is built from: the target server, its credentials, timeouts
 * and connection limits. Timeouts are in milliseconds.
 */
public interface CommunicationConfiguration {

    /**
     * @return the user agent to send, or null to let the client build one.
     */
    String getUserAgent();

    /**
     * @return the user name for the target server; null or empty means no authentication.
     */
    String getUsername();

    /**
     * @return the password for the target server; null or empty means no authentication.
     */
    String getPassword();

    /**
     * @return the host name of the target server.
     */
    String getHost();

    /**
     * @return the port of the target server, 0 for the scheme's default.
     */
    int getPort();

    /**
     * @return the scheme, "http" or "https"; empty for the library default.
     */
    String getScheme();

    /**
     * @return the connection timeout in milliseconds.
     */
    int getConnectionTimeout();

    /**
     * @return the socket (read) timeout in milliseconds.
     */
    int getSocketTimeout();

    /**
     * @return true if the server certificate is to be pinned.
     */
    boolean isCertificatePinningUsed();

    /**
     * @return the maximum number of connections, in total and per route.
     */
    int getMaxNbrConnections();

    /**
     * Whether proxy credentials may only be taken from what is already known, without asking the
     * user. By default the user may be asked.
     *
     * @return true for silent proxy authentication.
     */
    default boolean useSilentProxyAuthenticationScheme() {
        return false;
    }

    /**
     * The interval in milliseconds after which a server token must be validated again. By default
     * 0: the token never expires locally.
     *
     * @return the interval.
     */
    default long getTokenValidationInterval() {
        return 0;
    }

    /**
     * The request path on the server. By default null: the configuration names no path.
     *
     * @return the path.
     */
    default String getPath() {
        return null;
    }

    /**
     * Minutes to wait after a server error before trying again. By default 0.
     *
     * @return the wait time in minutes.
     */
    default int getServerErrorWaitTimeMinutes() {
        return 0;
    }
}
