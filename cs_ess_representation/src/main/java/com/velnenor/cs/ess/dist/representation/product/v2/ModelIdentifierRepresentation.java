package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A value that identifies a model, with its type.
 */
public class ModelIdentifierRepresentation {

    @XmlElement(name = "type")
    private ModelIdentifierType aType;

    @XmlElement(name = "value")
    private String aValue;

    /**
     * For JAXB.
     */
    private ModelIdentifierRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pType the type of the value.
     * @param pValue the value.
     */
    public ModelIdentifierRepresentation(ModelIdentifierType pType, String pValue) {
        aType = pType;
        aValue = pValue;
    }

    /**
     * @return the type of the value.
     */
    public ModelIdentifierType getType() {
        return aType;
    }

    /**
     * @return the value.
     */
    public String getValue() {
        return aValue;
    }
}
