package com.velnenor.cs.ess.dist.representation.customization;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A sales item of a customization.
 */
public class SalesItemRepresentation {

    @XmlElement(name = "partId")
    private String aPartId;

    @XmlElement(name = "sonyProductCode")
    private String aSonyProductCode;

    @XmlElement(name = "description")
    private String aDescription;

    /**
     * For JAXB.
     */
    private SalesItemRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pPartId the part id of the item.
     * @param pSonyProductCode the product code (SPC) of the item.
     * @param pDescription the description of the item.
     */
    public SalesItemRepresentation(String pPartId, String pSonyProductCode, String pDescription) {
        aPartId = pPartId;
        aSonyProductCode = pSonyProductCode;
        aDescription = pDescription;
    }

    /**
     * @return the part id of the item.
     */
    public String getPartId() {
        return aPartId;
    }

    /**
     * @return the product code (SPC) of the item.
     */
    public String getSonyProductCode() {
        return aSonyProductCode;
    }

    /**
     * @return the description of the item.
     */
    public String getDescription() {
        return aDescription;
    }
}
