/*
 * Answers product metadata queries by passing each product's ESS product id to a UIResourceUtil
 * built from the bundle context; image queries also pass the model id. It also holds a current
 * ProductRepository that callers set and read back, and nothing else here uses it.
 */
package com.velnenor.swup.ma.client.product.metadata.service;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.ProductMetadataService;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.client.api.util.UIResourceUtil;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

/**
 * Implementation of the {@link ProductMetadataService} service, backed by a {@link UIResourceUtil} instance.
 */
public class ProductMetadataServiceImpl implements ProductMetadataService {

    private UIResourceUtil aUIResourceUtil;

    /**
     * Starts null and stays null until setCurrentProductRepository is called.
     */
    private ProductRepository aProductRepository;

    /**
     * Constructor
     * @param pContext the bundle context
     */
    public ProductMetadataServiceImpl(BundleContext pContext) {
        aUIResourceUtil = new UIResourceUtil(pContext);
    }

    @Override
    public Map<InstructionState, List<String>> getInstructions(Product pProduct) {
        // Instructions are looked up by the ESS product id alone, so products sharing that id get
        // the same result.
        return aUIResourceUtil.getInstructions(pProduct.getMetadata().getEssProductId());
    }

    @Override
    public byte[] getImageBytes(Product pProduct, Model pModel) {
        // pProduct and its metadata must be non-null, but a null model is allowed and is sent as a
        // null model id.
        return aUIResourceUtil.getDeviceImageFromProductIdAndModel(pProduct.getMetadata().getEssProductId(),
                pModel != null ? pModel.getModelId() : null, true);
    }

    @Override
    public ProductRepository getCurrentProductRepository() {
        return aProductRepository;
    }

    @Override
    public void setCurrentProductRepository(ProductRepository pProductRepository) {
        aProductRepository = pProductRepository;
    }
}
