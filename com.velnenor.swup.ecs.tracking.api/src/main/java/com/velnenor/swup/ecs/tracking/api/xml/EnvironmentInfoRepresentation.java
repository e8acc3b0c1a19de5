package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

/**
 * Host environment description for Gson. ram and cpu-cores are primitives, so an unset value is
 * written as 0. The String fields instead stay null and are left out by Gson's default settings.
 */
public class EnvironmentInfoRepresentation implements TrackingReceiver {

    @SerializedName("hardware-id")       private String aHardwareId;
    @SerializedName("cpu-architecture")  private String aCPUArchitecture;
    @SerializedName("ram")               private long aRamSize;
    @SerializedName("cpu-cores")         private int aCpuCores;
    @SerializedName("os")                private String aOs;
    @SerializedName("os-version")        private String aOsVersion;
    @SerializedName("java-version")      private String aJavaVersion;

    /**
     * Get Hardware ID
     * @return Hardware ID
     */
    public String getHardwareId() {
        return aHardwareId;
    }

    /**
     * Set Hardware ID
     * @param pHardwareId The hardware ID to be set. Must not be null.
     */
    public void setHardwareId(String pHardwareId) {
        aHardwareId = pHardwareId;
    }

    /**
     * Get CPU Architecture
     * @return CPU Architecture
     */
    public String getCpuArchitecture() {
        return aCPUArchitecture;
    }

    /**
     * Set CPU Architecture
     * @param pCpuArchitecture the CPU Architecture to be set.
     */
    public void setCpuArchitecture(String pCpuArchitecture) {
        aCPUArchitecture = pCpuArchitecture;
    }

    /**
     * Get RAM size
     * @return RAM size
     */
    public long getRam() {
        return aRamSize;
    }

    /**
     * Set RAM size.
     * @param Size The RAM size to be set.
     */
    public void setRam(long Size) {
        aRamSize = Size;
    }

    /**
     * Get CPU Cores
     * @return CPU Cores
     */
    public int getCpuCores() {
        return aCpuCores;
    }

    /**
     * Set CPU Cores.
     * @param pCpuCores CPU Cores to be set.
     */
    public void setCpuCores(int pCpuCores) {
        aCpuCores = pCpuCores;
    }

    /**
     * Get OS Information
     * @return OS Information
     */
    public String getOs() {
        return aOs;
    }

    /**
     * Set OS Information
     * @param pOs to be set. Must not be null.
     */
    public void setOs(String pOs) {
        aOs = pOs;
    }

    /**
     * Get OS Version
     * @return OS Version
     */
    public String getOsVersion() {
        return aOsVersion;
    }

    /**
     * Set OS Version
     * @param pOsVersion to be set. Must not be null.
     */
    public void setOsVersion(String pOsVersion) {
        aOsVersion = pOsVersion;
    }

    /**
     * Get Java Version
     * @return Java Version
     */
    public String getJavaVersion() {
        return aJavaVersion;
    }

    /**
     * Set Java Version
     * @param pJavaVersion to be set. Must not be null.
     */
    public void setJavaVersion(String pJavaVersion) {
        aJavaVersion = pJavaVersion;
    }

    /**
     * Handles no tracking key and always returns false.
     */
    @Override
    public boolean populate(TrackingEvent pEvent) {
        return false;
    }
}
