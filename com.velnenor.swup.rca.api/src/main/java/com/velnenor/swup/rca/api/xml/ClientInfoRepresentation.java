package com.velnenor.swup.rca.api.xml;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Client info element representation.
 */
@XmlRootElement(name = "clientInfo")
@XmlType(propOrder = {"containerVersion", "clientName", "clientVersion", "clientUser", "clientInternalIpAddress", "clientTime"})
public class ClientInfoRepresentation {

    // The propOrder on the class fixes the element order, and JAXB requires every mapped property
    // to be listed there. A new getter must be added to propOrder as well.
    private String aClientName;
    private String aClientVersion;
    private String aClientUser;
    private String aClientInternalIpAddress;
    private String aClientTime;

    /**
     * The RCA container version.
     */
    private static final String RCA_CONTAINER_VERSION = "1.0";

    /**
     * @return Container version
     */
    @XmlElement(name = "containerVersion")
    public String getContainerVersion() {
        // Read-only constant with no setter, so the marshalled value is always "1.0".
        return RCA_CONTAINER_VERSION;
    }

    /**
     * @return Client name 
     */
    @XmlElement(name = "clientName")
    public String getClientName() {
        // A null value is left out of the XML by default, not written as an empty element.
        return aClientName;
    }

    /**
     * @param pClientName Client name
     */
    public void setClientName(final String pClientName) {
        aClientName = pClientName;
    }

    /**
     * @return Client version
     */
    @XmlElement(name = "clientVersion")
    public String getClientVersion() {
        return aClientVersion;
    }

    /**
     * @param pClientVersion Client version
     */
    public void setClientVersion(final String pClientVersion) {
        aClientVersion = pClientVersion;
    }

    /**
     * @return Client user
     */
    @XmlElement(name = "clientUser")
    public String getClientUser() {
        return aClientUser;
    }

    /**
     * @param pClientUser Client user
     */
    public void setClientUser(final String pClientUser) {
        aClientUser = pClientUser;
    }

    /**
     * @return Internal IP address
     */
    @XmlElement(name = "clientInternalIpAddress")
    public String getClientInternalIpAddress() {
        // Note the spelling "Ip" here versus "IP" in RCAContext and RCAConfiguration; values must
        // be copied over explicitly.
        return aClientInternalIpAddress;
    }

    /**
     * @param pClientInternalIpAddress Client internal IP address
     */
    public void setClientInternalIpAddress(final String pClientInternalIpAddress) {
        aClientInternalIpAddress = pClientInternalIpAddress;
    }

    /**
     * @return Client time
     */
    @XmlElement(name = "clientTime")
    public String getClientTime() {
        return aClientTime;
    }

    /**
     * @param pClientTime Client time
     */
    public void setClientTime(final String pClientTime) {
        aClientTime = pClientTime;
    }
}
