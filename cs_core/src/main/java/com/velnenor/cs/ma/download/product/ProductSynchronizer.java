package com.velnenor.cs.ma.download.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.download.StoredFile;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.ESSException;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;
import com.velnenor.swup.ecs.communication.api.product.ECSModel;
import com.velnenor.swup.ecs.communication.api.product.ECSProduct;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Keeps the backend's products (products, models, hardware variants and the end-of-support model
 * identifiers) in a JSON file, fetched again only when the backend has newer ones.
 */
public class ProductSynchronizer {

    private final CommunicationManager aCommunicationManager;
    private final StoredFile aStoredFile;

    /**
     * @param pCommunicationManager the manager that holds the backend session
     * @param pFile the file the products are kept in
     */
    public ProductSynchronizer(CommunicationManager pCommunicationManager, File pFile) {
        aCommunicationManager = pCommunicationManager;
        aStoredFile = new StoredFile(pFile.toPath());
    }

    /**
     * Asks the backend for the products, If-Modified-Since the Last-Modified value they were
     * kept with ("" the first time), and keeps them if the backend sent them.
     *
     * @return true if the backend sent products, false if the kept ones are up to date
     * @throws ProductSynchException if the backend could not be asked or the file not written
     */
    public boolean synchronize() throws ProductSynchException {
        ECSProductContainer vContainer;
        try {
            vContainer = aCommunicationManager.listProducts(aStoredFile.getLastModified());
        } catch (ESSException | IOException | IllegalStateException pEx) {
            throw new ProductSynchException("Products could not be fetched", pEx);
        }
        if (vContainer == null) {
            return false;
        }
        try {
            aStoredFile.write(Products.of(vContainer));
        } catch (IOException pEx) {
            throw new ProductSynchException("Products could not be kept", pEx);
        }
        return true;
    }

    private record Products(String lastModified, List<Product> products, List<Model> models,
        List<HardwareVariant> hardwareVariants, List<String> eosModelIdentifiers) {

        static Products of(ECSProductContainer pContainer) {
            return new Products(pContainer.getLastModified(),
                pContainer.getProducts().stream().map(Product::of).collect(Collectors.toList()),
                pContainer.getModels().stream().map(Model::of).collect(Collectors.toList()),
                pContainer.getHardwareVariants().stream().map(HardwareVariant::of).collect(Collectors.toList()),
                values(pContainer.getEOSModelIdentifiers()));
        }
    }

    private record Product(String id, String name, String updatePlatformKey, long lastModified) {

        static Product of(ECSProduct pProduct) {
            return new Product(pProduct.getId(), pProduct.getName(), pProduct.getUpdatePlatformKey(),
                pProduct.getLastModified());
        }
    }

    private record Model(String modelId, String name, String hardwareVariantId, List<String> aliases,
        long lastModified, boolean eos) {

        static Model of(ECSModel pModel) {
            return new Model(pModel.getModelId(), pModel.getName(), pModel.getHardwareVariantId(), pModel.getAliases(),
                pModel.getLastModified(), pModel.isEos());
        }
    }

    private record HardwareVariant(String hwVariantId, String productId, List<String> modelIdentifiers,
        Long lastModified) {

        static HardwareVariant of(ECSHardwareVariant pVariant) {
            return new HardwareVariant(pVariant.getHwVariantId(), pVariant.getProductId(),
                values(pVariant.getModelIdentifiers()), pVariant.getLastModified());
        }
    }

    private static List<String> values(List<ModelIdentifier> pIdentifiers) {
        return pIdentifiers == null ? List.of()
            : pIdentifiers.stream().map(ModelIdentifier::getValue).collect(Collectors.toList());
    }
}
