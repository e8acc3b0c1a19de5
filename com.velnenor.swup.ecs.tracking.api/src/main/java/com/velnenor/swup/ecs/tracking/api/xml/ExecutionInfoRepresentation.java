package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.CollectingStatus;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingDataKey;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;
import com.velnenor.swup.ecs.tracking.api.adapters.DoubleEnsurePositiveDecimalsSerializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Result of one execution. This is the only receiver here that reacts to a tracking event, and it
 * does so only for the RCA collection status.
 */
public class ExecutionInfoRepresentation implements TrackingReceiver {

    @SerializedName("dongle-id")                 private String aDongleId;
    @SerializedName("exit-state")                private String aExitState;
    @SerializedName("result-code")               private int aResultCode;
    @SerializedName("result-description")        private String aResultDescription;
    @SerializedName("duration")                  private long aDuration;
    /**
     * max-speed is written through the named adapter rather than as a raw double; the per-file
     * speed uses the same adapter.
     */
    @SerializedName("max-speed")                 @JsonAdapter(DoubleEnsurePositiveDecimalsSerializer.class) private double aMaxSpeed;
    /**
     * Boxed Booleans keep "not reported" as null, which Gson omits by default. A primitive would
     * always be written as false.
     */
    @SerializedName("device-activated")          private Boolean aDeviceActivated;
    @SerializedName("device-activation-performed") private Boolean aDeviceActivationPerformed;
    @SerializedName("service-logic")             private ServiceLogicRepresentation aExecutionInfoServiceLogic = new ServiceLogicRepresentation();
    @SerializedName("files")                     private FilesRepresentation aExecutionInfoFiles = new FilesRepresentation();
    @SerializedName("logs")                      private LogsRepresentation aExecutionInfoLogs = new LogsRepresentation();
    /**
     * Starts as NOT_APPLICABLE so the getter never dereferences null. Only populate changes it.
     */
    @SerializedName("rca-data-collecting-status")private CollectingStatus aRCADataCollectingStatus = CollectingStatus.NOT_APPLICABLE;

    /**
     * Get Dongle ID
     * @return Dongle ID
     */
    public String getDongleId() {
        return aDongleId;
    }

    /**
     * Set Dongle Id.
     * @param pDongleId the Dongle Id to be set. Must not be null.
     */
    public void setDongleId(String pDongleId) {
        aDongleId = pDongleId;
    }

    /**
     * Get Exit State
     * @return Exit State
     */
    public String getExitState() {
        return aExitState;
    }

    /**
     * Set Exit State.
     * @param pExitState to be set. Must not be null.
     */
    public void setExitState(String pExitState) {
        aExitState = pExitState;
    }

    /**
     * Get Result Code.
     * @return Result Code
     */
    public int getResultCode() {
        return aResultCode;
    }

    /**
     * Set Result Code
     * @param pResultCode to be set.
     */
    public void setResultCode(int pResultCode) {
        aResultCode = pResultCode;
    }

    /**
     * Get Result Description.
     * @return Result Description
     */
    public String getResultDescription() {
        return aResultDescription;
    }

    /**
     * Set Result Description.
     * @param value to be set. Must not be null.
     */
    public void setResultDescription(String value) {
        aResultDescription = value;
    }

    /**
     * Get Duration
     * @return Duration
     */
    public long getDuration() {
        return aDuration;
    }

    /**
     * Set Duration.
     * @param pDuration The duration to be set.
     */
    public void setDuration(long pDuration) {
        aDuration = pDuration;
    }

    /**
     * Get Maximum Speed during transmission.
     * @return Maximum Speed
     */
    public double getMaxSpeed() {
        return aMaxSpeed;
    }

    /**
     * Set Maximum Speed
     * @param pMaxSpeed maximum speed to be set.
     */
    public void setMaxSpeed(double pMaxSpeed) {
        aMaxSpeed = pMaxSpeed;
    }

    /**
     * Get Service Logic
     */
    public ServiceLogicRepresentation getServiceLogic() {
        return aExecutionInfoServiceLogic;
    }

    /**
     * Set Service Logic
     * @param pServiceLogic The Service Logic to be set. Must not be null.
     */
    public void setServiceLogic(ServiceLogicRepresentation pServiceLogic) {
        aExecutionInfoServiceLogic = pServiceLogic;
    }

    /**
     * Get Execution Information Files.
     * @return Execution Information Files
     */
    public FilesRepresentation getFiles() {
        return aExecutionInfoFiles;
    }

    /**
     * Set Files.
     * @param pFileInfoRepresentation to be set. Must not be null.
     */
    public void setFiles(FilesRepresentation pFileInfoRepresentation) {
        aExecutionInfoFiles = pFileInfoRepresentation;
    }

    /**
     * Get Execution Information Logs.
     * @return Execution Information Logs
     */
    public LogsRepresentation getLogs() {
        return aExecutionInfoLogs;
    }

    /**
     * Set Logs.
     * @param pLogsRepresentation to be set. Must not be null.
     */
    public void setLogs(LogsRepresentation pLogsRepresentation) {
        aExecutionInfoLogs = pLogsRepresentation;
    }

    /**
     * The status of the Root Cause Analysis (RCA) data collecting
     * @return RCA Data Collection status
     */
    public String getRCADataCollectingStatus() {
        // Returns the constant's name, for example "NOT_APPLICABLE", not the enum value.
        return aRCADataCollectingStatus.name();
    }

    /**
     * Private and reached only from populate. valueOf matches constant names exactly and
     * case-sensitively. An unknown name throws IllegalArgumentException, null throws
     * NullPointerException, and in both cases the previous status is kept.
     */
    private void setRCADataCollectingStatus(String pRCADataCollectingStatus) {
        aRCADataCollectingStatus = CollectingStatus.valueOf(pRCADataCollectingStatus);
    }

    public static class FilesRepresentation {
        /**
         * The holder's key and the list key are both "files", so the output nests as
         * {"files":{"files":[...]}}.
         */
        @SerializedName("files") private List<FileRepresentation> aFiles = new LinkedList<>();

        /**
         * Returns the live list, unlike the identifier holders, so callers can add entries
         * directly.
         */
        public List<FileRepresentation> getExecutionFilesList() {
            return aFiles;
        }

        /**
         * Set a list of Execution Files.
         * @param pExecutionFileInfoList The list of Executions to be set. Must not be null.
         */
        public void setExecutionFilesList(List<FileRepresentation> pExecutionFileInfoList) {
            // Stores the caller's list as is; passing null makes the getter return null.
            aFiles = pExecutionFileInfoList;
        }
    }

    public static class FileRepresentation {
        @SerializedName("container") private String aContainer;
        @SerializedName("name") private String aName;
        @SerializedName("size") private long aSize;
        @SerializedName("success") private boolean aSuccess;
        @SerializedName("duration") private long aDuration;
        /**
         * Speed goes through the same adapter as max-speed.
         */
        @SerializedName("speed") @JsonAdapter(DoubleEnsurePositiveDecimalsSerializer.class) private double aSpeed;


        /**
         * Get container
         * @return container
         */
        public String getContainer() {
            return aContainer;
        }

        /**
         * Set the container.
         * @param pContainer the container to be set. Must not be null.
         */
        public void setContainer(String pContainer) {
            aContainer = pContainer;
        }

        /**
         * Get File Name.
         * @return File Name
         */
        public String getName() {
            return aName;
        }

        /**
         * Sets the File Name.
         * @param pName to be set. Must not be null.
         */
        public void setName(String pName) {
            aName = pName;
        }

        /**
         * Get the File Size.
         * @return File Size
         */
        public long getSize() {
            return aSize;
        }

        /**
         * Sets the File Size.
         * @param pSize to be set.
         */
        public void setSize(long pSize) {
            aSize = pSize;
        }

        /**
         * Get Duration of transmission operation.
         * @return Duration
         */
        public long getDuration() {
            return aDuration;
        }

        /**
         * Set the transmission duration
         * @param pDuration of the transmission operation to be set.
         */
        public void setDuration(long pDuration) {
            aDuration = pDuration;
        }

        /**
         * Get speed
         * @return speed
         */
        public double getSpeed() {
            return aSpeed;
        }

        /**
         * Set transmission speed
         * @param pSpeed of the transmission operation to be set.
         */
        public void setSpeed(double pSpeed) {
            aSpeed = pSpeed;
        }

        /**
         * Check if the transmission was successful.
         * @return True if transmission was successful, otherwise false.
         */
        public boolean isSuccess() {
            return aSuccess;
        }

        /**
         * Set if the transmission was successful.
         * @param pSuccess true if transmission was successful, otherwise false.
         */
        public void setSuccess(boolean pSuccess) {
            aSuccess = pSuccess;
        }
    }

    public static class LogsRepresentation {
        /**
         * Nested the same way as files: {"logs":{"logs":[...]}}.
         */
        @SerializedName("logs") private List<LogRepresentation> aLogs = new ArrayList<>();

        /**
         * Returns the live list; changes to it are written out with this object.
         */
        public List<LogRepresentation> getLogs() {
            return aLogs;
        }

        /**
         * Set the list of log representations.
         * @param pLogList to be set. Must not be null.
         */
        public void setLogs(List<LogRepresentation> pLogList) {
            aLogs = pLogList;
        }
    }

    public static class LogRepresentation {
        @SerializedName("comment") private String aComment;
        @SerializedName("data") private String aData;
        @SerializedName("viewable")private boolean aViewable;
        @SerializedName("extension")private String aExtension;
        @SerializedName("url") private String aURL;

        /**
         * Get the comment
         * @return comment
         */
        public String getComment() {
            return aComment;
        }

        /**
         * Set the comment
         * @param pComment to be set. Must not be null.
         */
        public void setComment(String pComment) {
            aComment = pComment;
        }

        /**
         * Check the log is viewable.
         * @return true if the log is viewable
         */
        public boolean isViewable() {
            return aViewable;
        }

        /**
         * Set if the log is viewable.
         * @param pViewable if the log is viewable.
         */
        public void setViewable(boolean pViewable) {
            aViewable = pViewable;
        }

        /**
         * Get the Extension
         * @return Extension
         */
        public String getExtension() {
            return aExtension;
        }

        /**
         * Set the URL
         * @param pURL to be set. Must not be null.
         */
        public void setURL(String pURL) {
            aURL = pURL;
        }

        /**
         * Get the URL
         * @return URL
         */
        public String getURL() {
            return aURL;
        }

        /**
         * Set the extension.
         * @param pExtension to be set.
         */
        public void setExtension(String pExtension) {
            aExtension = pExtension;
        }

        /**
         * Get the data
         * @return data
         */
        public String getData() {
            return aData;
        }

        /**
         * Set the data
         * @param pData to be set. Must not be null.
         */
        public void setData(String pData) {
            aData = pData;
        }
    }

    public static class ServiceLogicRepresentation {
        @SerializedName("symbolic-name") private String aSymbolicName;
        @SerializedName("version") private String aVersion;

        /**
         * Get Symbolic Name
         * @return Symbolic Name
         */
        public String getSymbolicName() {
            return aSymbolicName;
        }

        /**
         * Set Symbolic Name
         * @param value The symbolic name to be set. Must not be null.
         */
        public void setSymbolicName(String value) {
            aSymbolicName = value;
        }

        /**
         * Get version
         * @return version
         */
        public String getVersion() {
            return aVersion;
        }

        /**
         * Set version.
         * @param pVersion to be set. Must not be null.
         */
        public void setVersion(String pVersion) {
            aVersion = pVersion;
        }
    }

    @Override
    public boolean populate(TrackingEvent pEvent) {
        // Only RCA collection events are taken, and their value must be a CollectingStatus
        // constant name. Every other key falls through to false.
        if (pEvent.getKey().equals(TrackingDataKey.RCADataCollection)) {
            setRCADataCollectingStatus(pEvent.getValueAsString());
            return true;
        }
        return false;
    }

    /**
     * Check if the device has been activated.
     * @return true if the device has been activated
     */
    public Boolean getDeviceActivated() {
        return aDeviceActivated;
    }

    /**
     * Set the state if the device has been activated.
     * @param pDeviceActivated true if the device has been activated
     */
    public void setDeviceActivated(Boolean pDeviceActivated) {
        aDeviceActivated = pDeviceActivated;
    }

    /**
     * Check if the device activation has been performed.
     * @return true if the device activation has been performed
     */
    public Boolean getDeviceActivationPerformed() {
        return aDeviceActivationPerformed;
    }

    /**
     * Set the state if the device activation has been performed.
     * @param pDeviceActivationPerformed to be set
     */
    public void setDeviceActivationPerformed(Boolean pDeviceActivationPerformed) {
        aDeviceActivationPerformed = pDeviceActivationPerformed;
    }
}
