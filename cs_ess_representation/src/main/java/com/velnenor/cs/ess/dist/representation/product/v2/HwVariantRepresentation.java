package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A hardware variant of a product.
 */
public class HwVariantRepresentation {

    @XmlElement(name = "hwVariantId")
    private String aHwVariantId;

    @XmlElement(name = "productId")
    private String aProductId;

    @XmlElement(name = "modelIdentifier")
    private List<ModelIdentifierRepresentation> aModelIdentifiers = new ArrayList<>();

    @XmlElement(name = "lastModified")
    private Long aLastModified;

    /**
     * For JAXB.
     */
    private HwVariantRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pHwVariantId the id of the variant.
     * @param pProductId the id of the product.
     * @param pModelIdentifiers the values that identify the variant's models.
     * @param pLastModified when the variant last changed, in milliseconds since the epoch.
     */
    public HwVariantRepresentation(String pHwVariantId, String pProductId,
            List<ModelIdentifierRepresentation> pModelIdentifiers, Long pLastModified) {
        aHwVariantId = pHwVariantId;
        aProductId = pProductId;
        aModelIdentifiers = pModelIdentifiers;
        aLastModified = pLastModified;
    }

    /**
     * @return the id of the variant.
     */
    public String getHwVariantId() {
        return aHwVariantId;
    }

    /**
     * @return the id of the product.
     */
    public String getProductId() {
        return aProductId;
    }

    /**
     * @return the values that identify the variant's models.
     */
    public List<ModelIdentifierRepresentation> getModelIdentifiers() {
        return aModelIdentifiers;
    }

    /**
     * @return when the variant last changed, in milliseconds since the epoch.
     */
    public Long getLastModified() {
        return aLastModified;
    }
}
