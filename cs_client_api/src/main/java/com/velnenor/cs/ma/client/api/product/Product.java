package com.velnenor.cs.ma.client.api.product;

/**
 * A product, e.g. a phone series, that the client knows.
 */
public class Product {

    private final ProductMetadata aMetadata;

    /**
     * @param pMetadata the product's metadata
     */
    public Product(ProductMetadata pMetadata) {
        aMetadata = pMetadata;
    }

    /**
     * @return the product's metadata
     */
    public ProductMetadata getMetadata() {
        return aMetadata;
    }
}
