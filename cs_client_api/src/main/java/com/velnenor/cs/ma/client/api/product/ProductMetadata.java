package com.velnenor.cs.ma.client.api.product;

/**
 * The metadata of a {@link Product}.
 */
public class ProductMetadata {

    private final String aEssProductId;

    /**
     * @param pEssProductId the product's id in ESS
     */
    public ProductMetadata(String pEssProductId) {
        aEssProductId = pEssProductId;
    }

    /**
     * @return the product's id in ESS
     */
    public String getEssProductId() {
        return aEssProductId;
    }
}
