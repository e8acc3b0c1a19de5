/*
 * Holds a machine's environment details (hardware id, CPU architecture and cores, RAM, OS name and
 * version, Java version) as a JAXB bean written as the "environmentinfo" XML element. Values come
 * from the setters or from unmarshalling. As a TrackingReceiver it takes nothing from events.
 */
package com.velnenor.swup.ecs.tracking.api.xml;

import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "environmentinfo")
public class EnviromentInfoRepresentation implements TrackingReceiver {

    private String aHardwareId;

    private String aCPUArchitecture;

    private long aRamSize;

    private int aCpuCores;

    private String aOs;

    private String aOsVersion;

    private String aJavaVersion;

    /**
     * The element names sit on the getters, so JAXB binds each getter and setter pair as a
     * property rather than the private fields.
     */
    @XmlElement(name = "hardwareid")
    public String getHardwareId() {
        return aHardwareId;
    }

    public void setHardwareId(final String pHardwareId) {
        aHardwareId = pHardwareId;

    }

    @XmlElement(name = "cpuarchitecture")
    public String getCpuArchitecture() {
        return aCPUArchitecture;
    }

    public void setCpuArchitecture(final String pCpuArchitecture) {
        aCPUArchitecture = pCpuArchitecture;
    }

    /**
     * Being a primitive, RAM is always written, as 0 when never set, while unset String properties
     * stay null and their elements are omitted.
     */
    @XmlElement(name = "ram")
    public long getRam() {
        return aRamSize;
    }

    public void setRam(final long Size) {
        aRamSize = Size;
    }

    @XmlElement(name = "cpucores")
    public int getCpuCores() {
        return aCpuCores;
    }

    public void setCpuCores(final int pCpuCores) {
        aCpuCores = pCpuCores;
    }

    @XmlElement(name = "os")
    public String getOs() {
        return aOs;
    }

    public void setOs(final String pOs) {
        aOs = pOs;
    }

    @XmlElement(name = "osversion")
    public String getOsVersion() {
        return aOsVersion;
    }

    public void setOsVersion(final String pOsVersion) {
        aOsVersion = pOsVersion;
    }

    @XmlElement(name = "javaversion")
    public String getJavaVersion() {
        return aJavaVersion;
    }

    public void setJavaVersion(final String pJavaVersion) {
        aJavaVersion = pJavaVersion;
    }

    // Environment info is not filled from tracking events.
    @Override
    public boolean populate(final TrackingEvent pEvent) {
        // The event is ignored and no field changes.
        return false;
    }

}
