package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A number that names a model, with its type.
 */
public class ModelNumberRepresentation {

    @XmlElement(name = "type")
    private ModelIdentifierType aType;

    @XmlElement(name = "number")
    private String aNumber;

    /**
     * For JAXB.
     */
    private ModelNumberRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pType the type of the number.
     * @param pNumber the number.
     */
    public ModelNumberRepresentation(ModelIdentifierType pType, String pNumber) {
        aType = pType;
        aNumber = pNumber;
    }

    /**
     * @return the type of the number.
     */
    public ModelIdentifierType getType() {
        return aType;
    }

    /**
     * @return the number.
     */
    public String getNumber() {
        return aNumber;
    }
}
