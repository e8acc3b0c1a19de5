package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;
import com.velnenor.swup.ecs.tracking.api.adapters.NaStringToNumberStringSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceInfoRepresentation implements TrackingReceiver {

    @SerializedName("device-id")                         private String aDeviceId;
    @SerializedName("model-object-name")                 private String aModelObjectName;
    @SerializedName("model")                             private String aModel;
    @SerializedName("customization-id")                  private String aCustomizationId;
    @SerializedName("customization-revision")            private String aCustomizationRevision;
    @SerializedName("sw-id")                             private String aSWId;
    @SerializedName("sw-ver")                            private String aSWVer;
    @SerializedName("build-variant")                     private String aBuildVariant;
    @SerializedName("security-state")                    private String aSecurityState;
    @SerializedName("security-state-key")                private String aSecurityStateKey;
    @SerializedName("security-state-type")               private String aSecurityStateType;
    /**
     * The three identifier holders are created up front, so their getters return non-null until a
     * setter below is given null.
     */
    @SerializedName("device-identifiers")                private DeviceIdentifiersRepresentation aDeviceIdentifiers = new DeviceIdentifiersRepresentation();
    @SerializedName("calculated-identifiers")            private CalculatedIdentifiersRepresentation aCalculatedIdentifiers = new CalculatedIdentifiersRepresentation();
    @SerializedName("used-identifiers")                  private UsedIdentifiersRepresentation aUsedIdentifiers = new UsedIdentifiersRepresentation();
    @SerializedName("memory-device-info")                private String aMemoryDeviceInfo;
    /**
     * Both battery levels are written through the named adapter rather than as plain strings, so
     * their JSON form may differ from the stored text.
     */
    @SerializedName("battery-level-identification")      @JsonAdapter(NaStringToNumberStringSerializer.class) private String aBatteryLevelIdentification;
    @SerializedName("battery-level-preflash")            @JsonAdapter(NaStringToNumberStringSerializer.class) private String aBatteryLevelPreFlash;
    @SerializedName("spc")                               private String aSpc;
    @SerializedName("android-version")                   private String aAndroidVersion;
    @SerializedName("vb-meta")                           private String aVbmeta;
    @SerializedName("nfc-fw")                            private String aNFCFirmware;
    @SerializedName("ips-sn")                            private String aIpsSN;

    public String getDeviceId() {
        return aDeviceId;
    }

    /**
     * Set Device ID
     * @param pDeviceID to be set. Must not be null.
     */
    public void setDeviceId(String pDeviceID) {
        aDeviceId = pDeviceID;
    }

    public String getModelObjectName() {
        return aModelObjectName;
    }

    /**
     * Set Model Object Name.
     * @param pModelObjectName The Model Object Name to be set. Must not be null.
     */
    public void setModelObjectName(String pModelObjectName) {
        aModelObjectName = pModelObjectName;
    }

    public String getModel() {
        return aModel;
    }

    /**
     * Set Model Name.
     * @param pModel to be set. Must not be null.
     */
    public void setModel(String pModel) {
        aModel = pModel;
    }

    public String getCustomizationId() {
        return aCustomizationId;
    }

    /**
     * Set Customization ID
     * @param pCustomizationId to be set. Must not be null.
     */
    public void setCustomizationId(String pCustomizationId) {
        aCustomizationId = pCustomizationId;
    }

    public String getCustomizationRevision() {
        return aCustomizationRevision;
    }

    public void setCustomizationRevision(String pCustomizationRevision) {
        aCustomizationRevision = pCustomizationRevision;
    }

    public String getSwId() {
        return aSWId;
    }

    /**
     * Set SW ID
     * @param pSWId to be set. Must not be null.
     */
    public void setSwId(String pSWId) {
        aSWId = pSWId;
    }

    public String getSWVer() {
        return aSWVer;
    }

    public void setSWVer(String pSWVer) {
        aSWVer = pSWVer;
    }

    public String getBuildVariant() {
        return aBuildVariant;
    }

    /**
     * Set Build Variant.
     * @param pBuildVariant The Build Variant to be set. Must not be null.
     */
    public void setBuildVariant(String pBuildVariant) {
        aBuildVariant = pBuildVariant;
    }

    public String getSecurityState() {
        return aSecurityState;
    }

    /**
     * Set Security State.
     * @param pSecurityState to be set. Must not be null.
     */
    public void setSecurityState(String pSecurityState) {
        aSecurityState = pSecurityState;
    }

    public String getSecurityStateKey() {
        return aSecurityStateKey;
    }

    public void setSecurityStateKey(String pSecurityStateKey) {
        aSecurityStateKey = pSecurityStateKey;
    }

    public String getSecurityStateType() {
        return aSecurityStateType;
    }

    public void setSecurityStateType(String pSecurityStateType) {
        aSecurityStateType = pSecurityStateType;
    }

    /**
     * Set Battery Level Identification.
     * @param pBatteryLevelIdentification to be set. Must not be null.
     */
    public void setBatteryLevelIdentification(String pBatteryLevelIdentification) {
        aBatteryLevelIdentification = pBatteryLevelIdentification;
    }

    public String getBatteryLevelIdentification() {
        return aBatteryLevelIdentification;
    }

    /**
     * Set Battery Level Pre Flash.
     * @param pBatteryLevelPreFlash to be set. Must not be null.
     */
    public void setBatteryLevelPreFlash(String pBatteryLevelPreFlash) {
        aBatteryLevelPreFlash = pBatteryLevelPreFlash;
    }

    public String getBatteryLevelPreFlash() {
        return aBatteryLevelPreFlash;
    }

    /**
     * Set Memory Device Info.
     * @param pMemoryDeviceInfo to be set. Must not be null.
     */
    public void setMemoryDeviceInfo(String pMemoryDeviceInfo) {
        aMemoryDeviceInfo = pMemoryDeviceInfo;
    }

    public String getMemoryDeviceInfo() {
        return aMemoryDeviceInfo;
    }

    /**
     * Set SPC
     * @param pSpc to be set. Must not be null.
     */
    public void setSpc(String pSpc) {
        aSpc = pSpc;
    }

    public String getSpc() {
        return aSpc;
    }

    /**
     * Set Android Version.
     * @param pAndroidVersion to be set. Must not be null.
     */
    public void setAndroidVersion(String pAndroidVersion) {
        aAndroidVersion = pAndroidVersion;
    }

    public String getAndroidVersion() {
        return aAndroidVersion;
    }

    /**
     * Set Verified Boot metadata.
     * @param pVbmeta to be set. Must not be null.
     */
    public void setVbmeta(String pVbmeta) {
        aVbmeta = pVbmeta;
    }

    public String getVbmeta() {
        return aVbmeta;
    }

    /**
     * Set NFC FW Version.
     * @param pNFCFirmware to be set. Must not be null.
     */
    public void setNFCFirmware(String pNFCFirmware) {
        aNFCFirmware = pNFCFirmware;
    }

    public String getNFCFirmware() {
        return aNFCFirmware;
    }

    /**
     * Set IPS Serial Number.
     * @param pIpsSN to be set. Must not be null.
     */
    public void setIpsSN(String pIpsSN) {
        aIpsSN = pIpsSN;
    }

    public String getIpsSN() {
        return aIpsSN;
    }

    public DeviceIdentifiersRepresentation getDeviceIdentifiers() {
        return aDeviceIdentifiers;
    }

    /**
     * Set Device Identifiers as a list.
     * @param pRawList to be set. Must not be null.
     */
    public void setDeviceIdentifiers(DeviceIdentifiersRepresentation pRawList) {
        // Stores the holder object itself, not a copy, so later changes made through the caller's
        // reference show up here.
        aDeviceIdentifiers = pRawList;
    }

    public CalculatedIdentifiersRepresentation getCalculatedIdentifiers() {
        return aCalculatedIdentifiers;
    }

    /**
     * Set Calculated Identifiers as a list.
     * @param pCalculatedList to be set. Must not be null.
     */
    public void setCalculatedIdentifiers(CalculatedIdentifiersRepresentation pCalculatedList) {
        aCalculatedIdentifiers = pCalculatedList;
    }

    public UsedIdentifiersRepresentation getUsedIdentifiers() {
        return aUsedIdentifiers;
    }

    /**
     * Set Used Identifiers as a list.
     * @param pUsedIdentifiers to be set. Must not be null.
     */
    public void setUsedIdentifiers(UsedIdentifiersRepresentation pUsedIdentifiers) {
        aUsedIdentifiers = pUsedIdentifiers;
    }

    /**
     * Every getter in the identifier holders returns a new ArrayList on each call, so edits to the
     * returned list never reach the holder.
     */
    public static class CalculatedIdentifiersRepresentation {
        private List<IdentifierRepresentation> aCalculatedIdentifiers = new ArrayList<>();

        public List<IdentifierRepresentation> getCalculatedIdentifiers() {
            return new ArrayList<>(aCalculatedIdentifiers);
        }

        /**
         * Set Calculated Identifiers as a list.
         * @param pCalculatedIdentifiers to be set. Must not be null.
         */
        public void setCalculatedIdentifiers(List<IdentifierRepresentation> pCalculatedIdentifiers) {
            // Wraps the caller's list in an unmodifiable view instead of copying it. The caller
            // can still change the contents through its own reference, and a null argument throws
            // NullPointerException here.
            aCalculatedIdentifiers = Collections.unmodifiableList(pCalculatedIdentifiers);
        }
    }

    public static class UsedIdentifiersRepresentation {
        private List<IdentifierRepresentation> aUsedIdentifiers = new ArrayList<>();

        public List<IdentifierRepresentation> getUsedIdentifiers() {
            return new ArrayList<>(aUsedIdentifiers);
        }

        /**
         * Set Used Identifiers as a list.
         * @param pUsedIdentifiers to be set. Must not be null.
         */
        public void setUsedIdentifiers(List<IdentifierRepresentation> pUsedIdentifiers) {
            // Same view semantics as the calculated identifiers: no copy is made, and null throws.
            aUsedIdentifiers = Collections.unmodifiableList(pUsedIdentifiers);
        }
    }

    public static class DeviceIdentifiersRepresentation {
        private List<IdentifierRepresentation> aDeviceIdentifiers = new ArrayList<>();

        public List<IdentifierRepresentation> getDeviceIdentifiers() {
            return new ArrayList<>(aDeviceIdentifiers);
        }

        /**
         * Set Device Identifiers as a list.
         * @param pDeviceIdentifiers to be set. Must not be null.
         */
        public void setDeviceIdentifiers(List<IdentifierRepresentation> pDeviceIdentifiers) {
            // Same view semantics as the other holders: the caller's list is wrapped, not copied.
            aDeviceIdentifiers = Collections.unmodifiableList(pDeviceIdentifiers);
        }
    }

    public static class IdentifierRepresentation {
        private String aName;
        private String aValue;

        public String getName() {
            return aName;
        }

        /**
         * Set the name of the identifier.
         * @param pName to be set. Must not be null.
         */
        public void setName(String pName) {
            aName = pName;
        }

        public String getValue() {
            return aValue;
        }

        /**
         * Set the value of the identifier.
         * @param pValue to be set. Must not be null.
         */
        public void setValue(String pValue) {
            aValue = pValue;
        }
    }

    /**
     * Handles no tracking key and returns false for every event. Device data arrives only through
     * the setters.
     */
    @Override
    public boolean populate(TrackingEvent pEvent) {
        return false;
    }
}
