package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped endpoint settings. This is not a TrackingReceiver, so tracking events never change
 * it. port is a primitive int, so an unset port reads and serializes as 0.
 */
public class ServerConfigurationRepresentation {
    @SerializedName("host")         private String aHost;
    @SerializedName("port")         private int aPort;
    @SerializedName("service-path") private String aServicepath;

    /**
     * Get the host
     * @return host
     */
    public String getHost() {
        return aHost;
    }

    /**
     * Set the host
     * @param pHost The host name or IP address to be set. Must not be null.
     */
    public void setHost(String pHost) {
        aHost = pHost;
    }

    /**
     * Get the port
     * @return port
     */
    public int getPort() {
        return aPort;
    }

    /**
     * Set the port number
     * @param pPort to be set.
     */
    public void setPort(int pPort) {
        aPort = pPort;
    }

    /**
     * Get the Service Path
     * @return Service Path
     */
    public String getServicePath() {
        return aServicepath;
    }

    /**
     * Set the Service Path
     * @param pServicePath of the service to be set. Must not be null.
     */
    public void setServicePath(String pServicePath) {
        aServicepath = pServicePath;
    }
}
