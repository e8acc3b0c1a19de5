package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A configuration entry of a service.
 */
public class ServiceConfigEntryRepresentation {

    @XmlElement(name = "stringvaluekey")
    private String aStringKey;

    @XmlElement(name = "value")
    private String aValue;

    /**
     * For JAXB.
     */
    private ServiceConfigEntryRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pStringKey the key of the entry.
     * @param pValue the value of the entry.
     */
    public ServiceConfigEntryRepresentation(String pStringKey, String pValue) {
        aStringKey = pStringKey;
        aValue = pValue;
    }

    /**
     * @return the key of the entry.
     */
    public String getStringKey() {
        return aStringKey;
    }

    /**
     * @return the value of the entry.
     */
    public String getValue() {
        return aValue;
    }
}
