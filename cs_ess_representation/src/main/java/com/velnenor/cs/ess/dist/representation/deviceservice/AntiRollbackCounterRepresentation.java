package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * An anti-rollback counter that a service sets.
 */
public class AntiRollbackCounterRepresentation {

    @XmlElement(name = "key")
    private String aKey;

    @XmlElement(name = "value")
    private int aValue;

    /**
     * For JAXB.
     */
    private AntiRollbackCounterRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pKey the key of the counter.
     * @param pValue the value of the counter.
     */
    public AntiRollbackCounterRepresentation(String pKey, int pValue) {
        aKey = pKey;
        aValue = pValue;
    }

    /**
     * @return the key of the counter.
     */
    public String getKey() {
        return aKey;
    }

    /**
     * @return the value of the counter.
     */
    public int getValue() {
        return aValue;
    }
}
