/*
 * Bundles one snapshot of product data behind ECSProductContainer: products, hardware variants,
 * models and EOS model identifiers, each held as a list, plus a last-modified marker.
 * ProductContainerRepresentationFactory fills it with lists built from one
 * ProductInfoRepresentation, and each getter hands back the same list object it was given.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;
import com.velnenor.swup.ecs.communication.api.product.ECSModel;
import com.velnenor.swup.ecs.communication.api.product.ECSProduct;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;

import java.util.List;

public class ProductContainerRepresenationImpl implements ECSProductContainer {

    /**
     * Kept as a String, unlike the numeric timestamps of single products, variants and models; the
     * factory takes it from its own caller, not from the server representation.
     */
    private final String                aLastModified;
    private final List<ECSProduct>         aProducts;
    private final List<ECSHardwareVariant> aHardwareVariants;
    private final List<ECSModel>           aModels;
    /**
     * Filled from the constructor parameter named for end of support; it is a list of its own,
     * apart from the per-model isEos flag.
     */
    private final List<ModelIdentifier>    aEOSModelIdentifiers;

    public ProductContainerRepresenationImpl(String pLastModified,
                                                    List<ECSProduct> pProducts,
                                                    List<ECSHardwareVariant> pHardwareVariants,
                                                    List<ECSModel> pModels,
                                                    List<ModelIdentifier> pEndOfSupportModelIdentifiers){
        aLastModified = pLastModified;
        aProducts = pProducts;
        aHardwareVariants = pHardwareVariants;
        aModels = pModels;
        aEOSModelIdentifiers = pEndOfSupportModelIdentifiers;
    }

    @Override
    public String getLastModified(){
        return aLastModified;
    }

    @Override
    public List<ECSProduct> getProducts(){
        return aProducts;
    }

    @Override
    public List<ECSHardwareVariant> getHardwareVariants(){
        return aHardwareVariants;
    }

    @Override
    public List<ECSModel> getModels(){
        return aModels;
    }

    @Override
    public List<ModelIdentifier> getEOSModelIdentifiers(){
        return aEOSModelIdentifiers;
    }

}
