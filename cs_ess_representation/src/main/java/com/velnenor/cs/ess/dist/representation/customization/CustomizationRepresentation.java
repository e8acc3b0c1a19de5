package com.velnenor.cs.ess.dist.representation.customization;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The customization of a software service.
 */
public class CustomizationRepresentation {

    @XmlElement(name = "cdfId")
    private String aCDFId;

    @XmlElement(name = "name")
    private String aCustomizationName;

    @XmlElement(name = "salesItem")
    private List<SalesItemRepresentation> aSalesItems = new ArrayList<>();

    /**
     * For JAXB.
     */
    private CustomizationRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pCDFId the id of the customization's CDF.
     * @param pCustomizationName the name of the customization.
     * @param pSalesItems the sales items.
     */
    public CustomizationRepresentation(String pCDFId, String pCustomizationName,
            List<SalesItemRepresentation> pSalesItems) {
        aCDFId = pCDFId;
        aCustomizationName = pCustomizationName;
        aSalesItems = pSalesItems;
    }

    /**
     * @return the id of the customization's CDF.
     */
    public String getCDFId() {
        return aCDFId;
    }

    /**
     * @return the name of the customization.
     */
    public String getCustomizationName() {
        return aCustomizationName;
    }

    /**
     * @return the sales items.
     */
    public List<SalesItemRepresentation> getSalesItems() {
        return aSalesItems;
    }
}
