package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.product.MarketName;

import java.util.List;
import java.util.Map;

/**
 * Texts and images shown for products.
 */
public interface UIResourceService {

    /**
     * @param pProductId a product id
     * @return the names the product is sold under
     */
    List<MarketName> getMarketNames(String pProductId);

    /**
     * @param pProdId a product id
     * @return the instruction texts of the product per repair step
     */
    Map<InstructionState, List<String>> getInstructionsFromProdId(String pProdId);

    /**
     * @param pProductId a product id
     * @param pModel a model id, or null
     * @param pDefaultIfMissing true to fall back to the default image
     * @return the image bytes, or null when there is none
     */
    byte[] getImageResourceFromProductIdAndModel(String pProductId, String pModel, boolean pDefaultIfMissing);

    /**
     * @param pModelName a model name
     * @return the device image bytes, or null when there is none
     */
    byte[] getDeviceImageFromModelName(String pModelName);
}
