package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * All products, the answer of {@code /api/product/v2}: {@code <productInfo>} with {@code <product>},
 * {@code <hwVariant>}, {@code <model>} and, for models whose support has ended, {@code <modelIdentifier>}.
 */
@XmlRootElement(name = "productInfo")
public class ProductInfoRepresentation {

    @XmlElement(name = "product")
    private List<ProductRepresentation> aProducts = new ArrayList<>();

    @XmlElement(name = "hwVariant")
    private List<HwVariantRepresentation> aHwVariants = new ArrayList<>();

    @XmlElement(name = "model")
    private List<ModelRepresentation> aModels = new ArrayList<>();

    @XmlElement(name = "modelIdentifier")
    private List<ModelIdentifierRepresentation> aModelIdentifiers = new ArrayList<>();

    /**
     * For JAXB.
     */
    private ProductInfoRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pProducts the products.
     * @param pHwVariants the hardware variants.
     * @param pModels the models.
     * @param pModelIdentifiers the identifiers of models whose support has ended.
     */
    public ProductInfoRepresentation(List<ProductRepresentation> pProducts,
            List<HwVariantRepresentation> pHwVariants, List<ModelRepresentation> pModels,
            List<ModelIdentifierRepresentation> pModelIdentifiers) {
        aProducts = pProducts;
        aHwVariants = pHwVariants;
        aModels = pModels;
        aModelIdentifiers = pModelIdentifiers;
    }

    /**
     * @return the products.
     */
    public List<ProductRepresentation> getProducts() {
        return aProducts;
    }

    /**
     * @return the hardware variants.
     */
    public List<HwVariantRepresentation> getHwVariants() {
        return aHwVariants;
    }

    /**
     * @return the models.
     */
    public List<ModelRepresentation> getModels() {
        return aModels;
    }

    /**
     * @return the identifiers of models whose support has ended.
     */
    public List<ModelIdentifierRepresentation> getModelIdentifiers() {
        return aModelIdentifiers;
    }
}
