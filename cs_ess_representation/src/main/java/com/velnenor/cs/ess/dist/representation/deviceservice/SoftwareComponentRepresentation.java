package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.shared.software.SoftwareComponentType;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A software component of a software service.
 */
public class SoftwareComponentRepresentation {

    @XmlElement(name = "partId")
    private String aPartId;

    @XmlElement(name = "type")
    private SoftwareComponentType aType;

    @XmlElement(name = "version")
    private String aVersion;

    /**
     * For JAXB.
     */
    private SoftwareComponentRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pPartId the part id of the component.
     * @param pType the type of the component.
     * @param pVersion the version of the component.
     */
    public SoftwareComponentRepresentation(String pPartId, SoftwareComponentType pType, String pVersion) {
        aPartId = pPartId;
        aType = pType;
        aVersion = pVersion;
    }

    /**
     * @return the part id of the component.
     */
    public String getPartId() {
        return aPartId;
    }

    /**
     * @return the type of the component.
     */
    public SoftwareComponentType getType() {
        return aType;
    }

    /**
     * @return the version of the component.
     */
    public String getVersion() {
        return aVersion;
    }
}
