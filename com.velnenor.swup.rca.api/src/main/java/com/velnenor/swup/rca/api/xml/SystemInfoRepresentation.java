package com.velnenor.swup.rca.api.xml;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * System info element representation.
 */
@XmlRootElement(name = "systemInfo")
public class SystemInfoRepresentation {

    /**
     * With no propOrder, JAXB does not guarantee the element order. A null field is left out of
     * the output.
     */
    private String aPhoneId;
    private String aRamInfo;
    private String aMemDevs;
    private String aBootId;

    /**
     * @return Phone Id
     */
    @XmlElement(name = "PHONE_ID")
    public String getPhoneId() {
        // The upper-case XML names, including MEMDEVS with no underscore, are what get written;
        // renaming a getter does not change them.
        return aPhoneId;
    }

    /**
     * @param pPhoneId Phone Id
     */
    public void setPhoneId(final String pPhoneId) {
        aPhoneId = pPhoneId;
    }

    /**
     * @return RAM info
     */
    @XmlElement(name = "RAM_INFO")
    public String getRamInfo() {
        return aRamInfo;
    }

    /**
     * @param pRamInfo RAM info
     */
    public void setRamInfo(final String pRamInfo) {
        aRamInfo = pRamInfo;
    }

    /**
     * @return MEM DEVS info
     */
    @XmlElement(name = "MEMDEVS")
    public String getMemDevs() {
        return aMemDevs;
    }

    /**
     * @param pMemDevs MEM DEVS info
     */
    public void setMemDevs(final String pMemDevs) {
        aMemDevs = pMemDevs;
    }

    /**
     * @return Boot Id
     */
    @XmlElement(name = "BOOT_ID")
    public String getBootId() {
        return aBootId;
    }

    /**
     * @param pBootId Boot Id
     */
    public void setBootId(final String pBootId) {
        aBootId = pBootId;
    }
}
