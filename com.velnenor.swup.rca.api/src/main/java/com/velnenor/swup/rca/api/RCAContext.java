package com.velnenor.swup.rca.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Represents the RCA context.
 */
public final class RCAContext {
    /**
     * Logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The RCA client time format */
    private static final String RCA_CLIENT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * All fields are final and set in the constructor, so a context is a snapshot taken when it is
     * created.
     */
    private final boolean aCollectionEnabled;
    private final String aClientName;
    private final String aClientUser;
    private final String aClientVersion;
    private final String aClientInternalIPAddress ;
    private final String aClientTime;

    /**
     * @param pCollectionEnabled
     *            The collection enabled
     * @param pClientName
     *            The client name
     * @param pClientVersion
     *            The client version
     * @param pClientUser
     *            The user name
     */
    public RCAContext(final boolean pCollectionEnabled, final String pClientName, final String pClientVersion, final String pClientUser) {
        aCollectionEnabled = pCollectionEnabled;
        aClientName = pClientName;
        aClientVersion = pClientVersion;
        aClientUser = pClientUser;

        // Same lookup as in RCAConfiguration: if the local host cannot be resolved, the address is
        // null and construction continues.
        String vLocalHost = null;
        try {
            vLocalHost = InetAddress.getLocalHost().getHostAddress();
        } catch (final UnknownHostException pEx) {
            aLogger.debug("Ignoring exception for unknown host");
            aLogger.trace(pEx);
        }
        aClientInternalIPAddress = vLocalHost;
        // The time is taken once, here, so getClientTime reports when the context was created, not
        // when data is sent.
        final Instant vNow = Instant.now();
        // Uses the JVM default zone, so the same instant prints differently on machines with
        // different zone settings.
        final ZonedDateTime vNowDefault = ZonedDateTime.ofInstant(vNow, ZoneOffset.systemDefault());
        // With the pattern letter Z, the offset is written as four digits without a colon, such as
        // +0100.
        aClientTime = vNowDefault.format(DateTimeFormatter.ofPattern(RCA_CLIENT_TIME_FORMAT));
    }

    /**
     * @return collection enabled
     */
    public boolean isCollectionEnabled() {
        return aCollectionEnabled;
    }

    /**
     * @return client name
     */
    public String getClientName() {
        return aClientName;
    }

    /**
     * @return client version
     */
    public String getClientVersion() {
        return aClientVersion;
    }

    /**
     * @return client user
     */
    public String getClientUser() {
        return aClientUser;
    }

    /**
     * @return client internal IP address
     */
    public String getClientInternalIPAddress() {
        return aClientInternalIPAddress;
    }

    /**
     * @return client time at creation of this context
     */
    public String getClientTime() {
        return aClientTime;
    }
}
