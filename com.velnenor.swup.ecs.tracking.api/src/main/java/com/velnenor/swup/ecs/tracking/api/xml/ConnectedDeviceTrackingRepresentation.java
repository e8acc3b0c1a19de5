package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

import java.time.Instant;

/**
 * This is the top-level tracking record. populate calls every part without a null check, so each
 * part must stay non-null. Only setDeviceInfo guards against null.
 */
public class ConnectedDeviceTrackingRepresentation implements TrackingReceiver {

    @SerializedName("session-id")
    private String sessionId;
    @SerializedName("update-id")
    private String updateId;
    /**
     * The millisecond value and its ISO string are both serialized. They stay consistent only when
     * the value is set through setClientStartTime.
     */
    @SerializedName("client-start-time")
    private long clientStartTime;
    /**
     * This is filled only by setClientStartTime. Until then it is null, while clientStartTime is
     * 0.
     */
    @SerializedName("client-start-time-iso")
    private String clientStartTimeISO;
    @SerializedName("client-end-time")
    private long clientEndTime;
    @SerializedName("client-end-time-iso")
    private String clientEndTimeISO;
    @SerializedName("environment-info")
    private EnvironmentInfoRepresentation environmentInfo
        = new EnvironmentInfoRepresentation();
    @SerializedName("client-info")
    private ClientInfoRepresentation clientInfo
        = new ClientInfoRepresentation();
    @SerializedName("device-info")
    private DeviceInfoRepresentation deviceInfo
        = new DeviceInfoRepresentation();
    @SerializedName("update-info")
    private UpdateInfoRepresentation updateInfo
        = new UpdateInfoRepresentation();
    @SerializedName("connection-info")
    private ConnectionInfoRepresentation connectionInfo
        = new ConnectionInfoRepresentation();
    @SerializedName("execution-info")
    private ExecutionInfoRepresentation executionInfo
        = new ExecutionInfoRepresentation();

    /**
     * Getter of field.
     *
     * @return The value of field sessionId.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Set the field to the given value.
     *
     * @param pSessionId
     *            The value to assign.
     */
    public void setSessionId(String pSessionId) {
        sessionId = pSessionId;
    }

    /**
     * Getter of field.
     *
     * @return The value of field updateId.
     */
    public String getUpdateId() {
        return updateId;
    }

    /**
     * Set the field to the given value.
     *
     * @param pUpdateId
     *            The value to assign.
     */
    public void setUpdateId(String pUpdateId) {
        updateId = pUpdateId;
    }

    /**
     * Getter of field.
     *
     * @return The value of field clientStartTime.
     */
    public long getClientStartTime() {
        return clientStartTime;
    }

    /**
     * Time in ISO format.
     *
     * @return The date in as a string
     */
    public String getClientStartTimeISO() {
        return clientStartTimeISO;
    }

    /**
     * Set the field to the given value.
     *
     * @param pClientStartTime
     *            The value to assign.
     */
    public void setClientStartTime(long pClientStartTime) {
        // The ISO string comes from the same millisecond value. Instant.toString gives ISO-8601 in
        // UTC with a trailing "Z".
        this.clientStartTime = pClientStartTime;

        // Set the ISO date as well:
        clientStartTimeISO = Instant.ofEpochMilli(pClientStartTime).toString();
    }

    /**
     * Getter of field.
     *
     * @return The value of field clientEndTime.
     */
    public long getClientEndTime() {
        return clientEndTime;
    }

    /**
     * Time in ISO format.
     *
     * @return The end date in as a string
     */
    public String getClientEndTimeISO() {
        return clientEndTimeISO;
    }

    /**
     * Set the field to the given value.
     *
     * @param pClientEndTime
     *            The value to assign.
     */
    public void setClientEndTime(long pClientEndTime) {
        // The ISO string below reads the field after this assignment, so the result is the same as
        // using the parameter.
        this.clientEndTime = pClientEndTime;

        // Set the ISO date as well:
        clientEndTimeISO = Instant.ofEpochMilli(clientEndTime).toString();
    }

    /**
     * Getter of field.
     *
     * @return The value of field environmentInfo.
     */
    public EnvironmentInfoRepresentation getEnvironmentInfo() {
        return environmentInfo;
    }

    /**
     * Set the field to the given value.
     *
     * @param pEnvironmentInfo
     *            The value to assign.
     */
    public void setEnvironmentInfo(EnvironmentInfoRepresentation pEnvironmentInfo) {
        // A null argument is stored as given. A later populate call would then throw
        // NullPointerException when it reaches environment info.
        this.environmentInfo = pEnvironmentInfo;
    }

    /**
     * Gets the client info.
     * @return the client info
     */
    public ClientInfoRepresentation getClientInfo() {
        return clientInfo;
    }

    /**
     * Sets the client info.
     * @param pClientInfo the client info to set
     */
    public void setClientInfo(ClientInfoRepresentation pClientInfo) {
        clientInfo = pClientInfo;
    }

    /**
     * Gets the device info.
     * @return the device info
     */
    public DeviceInfoRepresentation getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Sets the device info.
     * @param pDeviceInfo the device info to set
     */
    public void setDeviceInfo(DeviceInfoRepresentation pDeviceInfo) {
        // null is ignored, so deviceInfo stays non-null and populate can always call it. The other
        // part setters have no such guard.
        if (pDeviceInfo != null) {
            this.deviceInfo = pDeviceInfo;
        }
    }

    /**
     * Gets the update info.
     * @return the update info
     */
    public UpdateInfoRepresentation getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Sets the update info.
     * @param pUpdateInfo the update info to set
     */
    public void setUpdateInfo(UpdateInfoRepresentation pUpdateInfo) {
        // null is stored as given, and populate would then fail when it reaches update info.
        this.updateInfo = pUpdateInfo;
    }

    /**
     * Gets the connection info.
     * @return the connection info
     */
    public ConnectionInfoRepresentation getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Sets the connection info.
     * @param pConnectionInfo the connection info to set
     */
    public void setConnectionInfo(ConnectionInfoRepresentation pConnectionInfo) {
        this.connectionInfo = pConnectionInfo;
    }

    /**
     * Gets the execution info.
     * @return the execution info
     */
    public ExecutionInfoRepresentation getExecutionInfo() {
        return executionInfo;
    }

    /**
     * Sets the execution info.
     * @param pExecutionInfo the execution info to set
     */
    public void setExecutionInfo(ExecutionInfoRepresentation pExecutionInfo) {
        this.executionInfo = pExecutionInfo;
    }

    /**
     * @param pEvent the event to populate from
     * @return result
     */
    @Override
    public boolean populate(TrackingEvent pEvent) {
        // Delegate the rest:
        if (environmentInfo.populate(pEvent)) {
            // Order matters here. The first part that returns true claims the event, and the later
            // parts never see it. Client info and connection info always return false, so they
            // pass every event on.
            return true;

        } else if (clientInfo.populate(pEvent)) {
            return true;

        } else if (deviceInfo.populate(pEvent)) {
            return true;

        } else if (updateInfo.populate(pEvent)) {
            return true;

        } else if (connectionInfo.populate(pEvent)) {
            return true;

        } else if (executionInfo.populate(pEvent)) {
            return true;

            // Else event was not handled
        } else {
            // false tells the caller that none of the parts handled the event.
            return false;
        }

    }

}
