package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

/**
 * Gson writes each field under its SerializedName key. Renaming a Java field leaves the JSON
 * unchanged, but editing an annotation value changes the output key.
 */
public class ClientInfoRepresentation implements TrackingReceiver {

    @SerializedName("installation-id")
    private String installationId;
    @SerializedName("ue-client-id")
    private String ueClientId;
    @SerializedName("ue-client-version")
    private String ueClientVersion;
    @SerializedName("core-version")
    private String coreVersion;
    @SerializedName("client-id")
    private String clientId;
    /**
     * This starts out non-null so that a nested object is present by default, but
     * setServerConfiguration accepts null.
     */
    @SerializedName("server-configuration")
    private ServerConfigurationRepresentation serverConfiguration
        = new ServerConfigurationRepresentation();
    @SerializedName("login-name")
    private String loginName;
    @SerializedName("locale")
    private String locale;
    @SerializedName("time-zone")
    private String timeZone;
    /**
     * Because this is a primitive long, an unset offset is written as 0 rather than being left
     * out.
     */
    @SerializedName("time-zone-offset")
    private long timeZoneOffset;


    /**
     * Getter of field.
     *
     * @return The value of field installationId.
     */
    public String getInstallationId() {
        return installationId;
    }

    /**
     * Set the field to the given value.
     *
     * @param value
     *            The value to assign.
     */
    public void setInstallationId(String value) {
        installationId = value;
    }

    /**
     * Getter for the UE client id.
     * @return the ue client id
     */
    public String getUEClientId() {
        return ueClientId;
    }

    /**
     * Sets the UE client id.
     * @param pUEClientId the UE client id to set
     */
    public void setUEClientId(String pUEClientId) {
        ueClientId = pUEClientId;
    }

    /**
     * Getter for the UE client version.
     * @return the ue client version
     */
    public String getUEClientVersion() {
        return ueClientVersion;
    }

    /**
     * Sets the UE client version.
     * @param pUEClientVersion the UE client version to set
     */
    public void setUEClientVersion(String pUEClientVersion) {
        ueClientVersion = pUEClientVersion;
    }

    /**
     * Getter of field.
     *
     * @return The value of field coreVersion.
     */
    public String getCoreVersion() {
        return coreVersion;
    }

    /**
     * Set the field to the given value.
     *
     * @param value
     *            The value to assign.
     */
    public void setCoreVersion(String value) {
        coreVersion = value;
    }

    /**
     * Gets the client id.
     * @return the client id
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Sets the client id.
     * @param pClientId the client id to set
     */
    public void setClientId(String pClientId) {
        clientId = pClientId;
    }

    /**
     * Gets the server configuration.
     * @return the server configuration
     */
    public ServerConfigurationRepresentation getServerConfiguration() {
        return serverConfiguration;
    }

    /**
     * Sets the server configuration.
     * @param pServerConfiguration the server configuration to set
     */
    public void setServerConfiguration(ServerConfigurationRepresentation pServerConfiguration) {
        // A null argument is stored as given, after which getServerConfiguration returns null.
        serverConfiguration = pServerConfiguration;
    }

    /**
     * Gets the login name.
     * @return the login name
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * Sets the login name.
     * @param pLoginName the login name to set
     */
    public void setLoginName(String pLoginName) {
        loginName = pLoginName;
    }

    /**
     * Gets the locale.
     * @return the locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Sets the locale.
     * @param pLocale the locale to set
     */
    public void setLocale(String pLocale) {
        locale = pLocale;
    }

    /**
     * Gets the timezone.
     * @return the timezone
     */
    public String getTimezone() {
        // Gson reads the fields, not the getters, so the "Timezone" spelling here has no effect on
        // the "time-zone" key.
        return timeZone;
    }

    /**
     * Sets the timezone.
     * @param pTimeZone the timezone to set
     */
    public void setTimezone(String pTimeZone) {
        timeZone = pTimeZone;
    }

    /**
     * Gets the timezone offset.
     * @return the timezone offset
     */
    public long getTimezoneOffset() {
        return timeZoneOffset;
    }

    /**
     * Sets the timezone offset.
     * @param pOffset the timezone offset to set
     */
    public void setTimezoneOffset(long pOffset) {
        timeZoneOffset = pOffset;
    }

    /**
     * @param pEvent the event to populate from
     * @return result
     */
    @Override
    public boolean populate(TrackingEvent pEvent) {
        // This never claims an event. Values arrive only through the setters, and the parent's
        // populate always moves on to the next part after this one.
        return false;
    }

}
