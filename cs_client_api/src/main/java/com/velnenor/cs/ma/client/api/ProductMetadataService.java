package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductRepository;

import java.util.List;
import java.util.Map;

/**
 * Metadata of products: instructions, images and the current product repository.
 */
public interface ProductMetadataService {

    /**
     * @param pProduct a product
     * @return the instruction texts of the product per repair step
     */
    Map<InstructionState, List<String>> getInstructions(Product pProduct);

    /**
     * @param pProduct a product
     * @param pModel one of its models, or null
     * @return the image bytes, or null when there is none
     */
    byte[] getImageBytes(Product pProduct, Model pModel);

    /**
     * @return the current product repository, or null when none is set
     */
    ProductRepository getCurrentProductRepository();

    /**
     * @param pProductRepository the new current product repository
     */
    void setCurrentProductRepository(ProductRepository pProductRepository);
}
