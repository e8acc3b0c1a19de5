package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A product.
 */
public class ProductRepresentation {

    @XmlElement(name = "id")
    private String aId;

    @XmlElement(name = "name")
    private String aName;

    @XmlElement(name = "updatePlatformKey")
    private String aUpdatePlatformKey;

    @XmlElement(name = "lastModified")
    private Long aLastModified;

    /**
     * For JAXB.
     */
    private ProductRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pId the id of the product.
     * @param pName the name of the product.
     * @param pUpdatePlatformKey the key of the platform that updates the product.
     * @param pLastModified when the product last changed, in milliseconds since the epoch.
     */
    public ProductRepresentation(String pId, String pName, String pUpdatePlatformKey, Long pLastModified) {
        aId = pId;
        aName = pName;
        aUpdatePlatformKey = pUpdatePlatformKey;
        aLastModified = pLastModified;
    }

    /**
     * @return the id of the product.
     */
    public String getId() {
        return aId;
    }

    /**
     * @return the name of the product.
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the key of the platform that updates the product.
     */
    public String getUpdatePlatformKey() {
        return aUpdatePlatformKey;
    }

    /**
     * @return when the product last changed, in milliseconds since the epoch.
     */
    public Long getLastModified() {
        return aLastModified;
    }
}
