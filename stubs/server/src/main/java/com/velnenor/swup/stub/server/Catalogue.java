/*
 * Stand-in for the content-distribution backend (ESS): not the real server, made for this
 * project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.DeviceServiceInfoListRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.MatchResponseRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkListRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileResourceRepresentation;
import com.velnenor.cs.ess.dist.representation.product.v2.HwVariantRepresentation;
import com.velnenor.cs.ess.dist.representation.product.v2.ModelIdentifierRepresentation;
import com.velnenor.cs.ess.dist.representation.product.v2.ModelIdentifierType;
import com.velnenor.cs.ess.dist.representation.product.v2.ModelRepresentation;
import com.velnenor.cs.ess.dist.representation.product.v2.ProductInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.product.v2.ProductRepresentation;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/**
 * The stand-in's catalogue: products.xml, securitystates.xml, services/&lt;id&gt;.xml and the
 * software files in files/&lt;fileId&gt;, read on every request so that edits show at once. It adds
 * what the data leave out: model and product names, links back to the server, file sizes and
 * content ids (CRC-32 of the bytes).
 */
final class Catalogue {

    private static final String XML = "application/xml";

    private final Path aData;
    private final int aChunkSize;
    private final Set<String> aBlockedTacs;
    private final Set<String> aObsolete;

    /**
     * @param pData the data folder.
     * @param pSettings its server.properties.
     */
    Catalogue(Path pData, Properties pSettings) {
        aData = pData;
        aChunkSize = Integer.parseInt(pSettings.getProperty("chunk.size"));
        aBlockedTacs = Set.of(pSettings.getProperty("blocked.tacs", "").split(","));
        aObsolete = Set.of(pSettings.getProperty("obsolete.services", "").split(","));
    }

    Path getProductsFile() {
        return aData.resolve("products.xml");
    }

    Path getSecurityStatesFile() {
        return aData.resolve("securitystates.xml");
    }

    boolean isObsolete(String pServiceId) {
        return aObsolete.contains(pServiceId);
    }

    /**
     * Matches a device: its TAC, MC and MODEL_NAME must all be identifiers of one HW variant; the
     * services of that variant's models are the answer, only those of customization CDF if given.
     *
     * @param pQuery the query parameters.
     * @param pBase the address links start with.
     * @return the services with problem NONE, or no services with problem BLOCKED_TAC.
     * @throws HttpError 400 NO_IDENTIFIER or INVALID_TAC.
     */
    MatchResponseRepresentation match(Map<String, String> pQuery, String pBase)
            throws HttpError, IOException, JAXBException {
        List<AbstractDeviceServiceInfoRepresentation> vServices = matching(pQuery, pBase);
        return aBlockedTacs.contains(pQuery.get("TAC"))
                ? new MatchResponseRepresentation(new DeviceServiceInfoListRepresentation(new ArrayList<>()), "BLOCKED_TAC")
                : new MatchResponseRepresentation(new DeviceServiceInfoListRepresentation(vServices), "NONE");
    }

    /**
     * Like match, but the TAC may also be given as the start of the IMEI.
     *
     * @param pQuery the query parameters.
     * @param pBase the address links start with.
     * @return the services.
     * @throws HttpError 400 NO_IDENTIFIER or INVALID_TAC.
     */
    DeviceServiceInfoListRepresentation predownload(Map<String, String> pQuery, String pBase)
            throws HttpError, IOException, JAXBException {
        Map<String, String> vQuery = new HashMap<>(pQuery);
        String vImei = vQuery.get("IMEI");
        if (!vQuery.containsKey("TAC") && vImei != null && vImei.length() >= 8) {
            vQuery.put("TAC", vImei.substring(0, 8));
        }
        return new DeviceServiceInfoListRepresentation(matching(vQuery, pBase));
    }

    /**
     * The services of model modelObjectId and/or whose name, software version or customization
     * contains query, ignoring case.
     *
     * @param pQuery the query parameters.
     * @param pBase the address links start with.
     * @return the services.
     * @throws HttpError 400 NO_SEARCH_TERMS.
     */
    DeviceServiceInfoListRepresentation search(Map<String, String> pQuery, String pBase)
            throws HttpError, IOException, JAXBException {
        String vModel = pQuery.get("modelObjectId");
        String vText = pQuery.get("query");
        if (vModel == null && vText == null) {
            throw HttpError.badRequest("NO_SEARCH_TERMS");
        }
        return list(pBase, vService -> (vModel == null || vModel.equals(vService.getModelId()))
                && (vText == null || searchText(vService).contains(vText.toLowerCase(Locale.ROOT))));
    }

    /**
     * @param pKey a meta service key.
     * @param pBase the address links start with.
     * @return the software services on that track.
     */
    DeviceServiceInfoListRepresentation track(String pKey, String pBase) throws IOException, JAXBException {
        return list(pBase, vService -> vService instanceof SoftwareDeviceServiceInfoRepresentation vSoftware
                && pKey.equals(vSoftware.getMetaServiceKey()));
    }

    /**
     * @param pType the representation the service must be.
     * @param pId the service id.
     * @param pBase the address links start with.
     * @return the service with its files.
     * @throws HttpError 404 when there is no such service.
     */
    AbstractDeviceServiceInfoRepresentation service(Class<?> pType, String pId, String pBase)
            throws HttpError, IOException, JAXBException {
        for (AbstractDeviceServiceInfoRepresentation vService : services(pBase)) {
            if (vService.getId().equals(pId) && pType.isInstance(vService)) {
                return vService;
            }
        }
        throw new HttpError(404);
    }

    /**
     * @param pFileId a file id.
     * @param pBase the address links start with.
     * @return the file's chunks of chunk.size bytes, each linked to its bytes.
     * @throws HttpError 404, with Missing_software_file or missing_platform_file and the file key
     *         when a service lists the file but its bytes are not there.
     */
    FileChunkListRepresentation chunkList(String pFileId, String pBase) throws HttpError, IOException, JAXBException {
        for (AbstractDeviceServiceInfoRepresentation vService : services(pBase)) {
            for (FileResourceRepresentation vFile : files(vService)) {
                if (vFile.getFileId().equals(pFileId)) {
                    if (!Files.isRegularFile(aData.resolve("files").resolve(pFileId))) {
                        throw new HttpError(404, "detailed-error", vService instanceof SoftwareDeviceServiceInfoRepresentation
                                ? "Missing_software_file" : "missing_platform_file", "missing-file-key", vFile.getFileKey());
                    }
                    List<FileChunkRepresentation> vChunks = new ArrayList<>();
                    for (long vNumber = 0; vNumber * aChunkSize < vFile.getSize(); vNumber++) {
                        vChunks.add(new FileChunkRepresentation(Math.min(aChunkSize, vFile.getSize() - vNumber * aChunkSize),
                                new Link("chunk", pBase + "file/" + pFileId + "/chunk/" + vNumber, "application/octet-stream"),
                                vNumber));
                    }
                    return new FileChunkListRepresentation(vFile.getContentId(), vChunks);
                }
            }
        }
        throw new HttpError(404);
    }

    /**
     * @param pFileId a file id.
     * @param pNumber a chunk number, from 0.
     * @return the chunk's bytes.
     * @throws HttpError 404 when there is no such file or chunk.
     */
    byte[] chunk(String pFileId, int pNumber) throws HttpError, IOException {
        Path vFile = aData.resolve("files").resolve(pFileId);
        if (!pFileId.matches("\\w[\\w.-]*") || !Files.isRegularFile(vFile) || pNumber < 0) {
            throw new HttpError(404);
        }
        byte[] vBytes = Files.readAllBytes(vFile);
        if ((long) pNumber * aChunkSize >= vBytes.length) {
            throw new HttpError(404);
        }
        return Arrays.copyOfRange(vBytes, pNumber * aChunkSize, Math.min(vBytes.length, (pNumber + 1) * aChunkSize));
    }

    private List<AbstractDeviceServiceInfoRepresentation> matching(Map<String, String> pQuery, String pBase)
            throws HttpError, IOException, JAXBException {
        List<ModelIdentifierRepresentation> vIdentifiers = new ArrayList<>();
        for (ModelIdentifierType vType : ModelIdentifierType.values()) {
            if (pQuery.get(vType.name()) != null) {
                vIdentifiers.add(new ModelIdentifierRepresentation(vType, pQuery.get(vType.name())));
            }
        }
        if (vIdentifiers.isEmpty()) {
            throw HttpError.badRequest("NO_IDENTIFIER");
        }
        if (pQuery.containsKey("TAC") && !pQuery.get("TAC").matches("\\d{8}")) {
            throw HttpError.badRequest("INVALID_TAC");
        }
        ProductInfoRepresentation vProducts = products();
        List<String> vModels = new ArrayList<>();
        for (HwVariantRepresentation vVariant : vProducts.getHwVariants()) {
            if (vIdentifiers.stream().allMatch(vWanted -> vVariant.getModelIdentifiers().stream().anyMatch(
                    vHas -> vHas.getType() == vWanted.getType() && vHas.getValue().equals(vWanted.getValue())))) {
                vProducts.getModels().stream().filter(vModel -> vVariant.getHwVariantId().equals(vModel.getHwVariantId()))
                        .forEach(vModel -> vModels.add(vModel.getModelId()));
            }
        }
        String vCdf = pQuery.get("CDF");
        return list(pBase, vService -> vModels.contains(vService.getModelId())
                && (vCdf == null || !(vService instanceof SoftwareDeviceServiceInfoRepresentation vSoftware)
                        || vCdf.equals(vSoftware.getCustomization().getCDFId()))).getRepresentations();
    }

    /** The services that pass the filter, as the info that lists show. */
    private DeviceServiceInfoListRepresentation list(String pBase,
            Predicate<AbstractDeviceServiceInfoRepresentation> pFilter) throws IOException, JAXBException {
        List<AbstractDeviceServiceInfoRepresentation> vList = new ArrayList<>();
        for (AbstractDeviceServiceInfoRepresentation vService : services(pBase)) {
            if (pFilter.test(vService)) {
                Class<? extends AbstractDeviceServiceInfoRepresentation> vInfo = vService instanceof
                        SoftwareDeviceServiceInfoRepresentation ? SoftwareDeviceServiceInfoRepresentation.class
                                : ProductDeviceServiceInfoRepresentation.class;
                vList.add(Xml.readAs(Xml.write(vService), vInfo));
            }
        }
        return new DeviceServiceInfoListRepresentation(vList);
    }

    ProductInfoRepresentation products() throws IOException, JAXBException {
        return (ProductInfoRepresentation) Xml.read(Files.readAllBytes(getProductsFile()), ProductInfoRepresentation.class);
    }

    /** Every service of services/, completed with names, links and file details. */
    private List<AbstractDeviceServiceInfoRepresentation> services(String pBase) throws IOException, JAXBException {
        ProductInfoRepresentation vProducts = products();
        List<AbstractDeviceServiceInfoRepresentation> vServices = new ArrayList<>();
        try (Stream<Path> vFiles = Files.list(aData.resolve("services"))) {
            for (Path vFile : vFiles.filter(vPath -> vPath.toString().endsWith(".xml")).sorted().toList()) {
                AbstractDeviceServiceInfoRepresentation vService = (AbstractDeviceServiceInfoRepresentation) Xml.read(
                        Files.readAllBytes(vFile), SoftwareDeviceServiceRepresentation.class,
                        ProductDeviceServiceRepresentation.class);
                complete(vService, vProducts, pBase);
                vServices.add(vService);
            }
        }
        return vServices;
    }

    private void complete(AbstractDeviceServiceInfoRepresentation pService, ProductInfoRepresentation pProducts,
            String pBase) throws IOException {
        for (ModelRepresentation vModel : pProducts.getModels()) {
            if (vModel.getModelId().equals(pService.getModelId())) {
                pService.setModelName(vModel.getName());
                for (HwVariantRepresentation vVariant : pProducts.getHwVariants()) {
                    if (vVariant.getHwVariantId().equals(vModel.getHwVariantId())) {
                        pService.setProductId(vVariant.getProductId());
                    }
                }
            }
        }
        for (ProductRepresentation vProduct : pProducts.getProducts()) {
            if (vProduct.getId().equals(pService.getProductId())) {
                pService.setProductName(vProduct.getName());
            }
        }
        List<FileResourceRepresentation> vFiles = new ArrayList<>();
        for (FileResourceRepresentation vFile : files(pService)) {
            Path vContentFile = aData.resolve("files").resolve(vFile.getFileId());
            // Without its bytes a file keeps the size the data give and content id 0.
            Long vSize = vFile.getSize() == null ? 0L : vFile.getSize();
            Long vContentId = 0L;
            if (Files.isRegularFile(vContentFile)) {
                CRC32 vCrc = new CRC32();
                vCrc.update(Files.readAllBytes(vContentFile));
                vSize = Files.size(vContentFile);
                vContentId = vCrc.getValue();
            }
            vFiles.add(new FileResourceRepresentation(vFile.getName(),
                    new Link("chunks", pBase + "file/" + vFile.getFileId() + "/chunks", XML), vSize, vFile.getFileKey(),
                    vContentId, vFile.getFileId(), vFile.getFileVersion(), vFile.getReleaseState()));
        }
        if (pService instanceof SoftwareDeviceServiceRepresentation vSoftware) {
            vSoftware.setLink(new Link("self", pBase + "service/software/" + vSoftware.getId(), XML));
            if (vSoftware.getMetaServiceKey() != null) {
                vSoftware.setTrackLink(new Link("track", pBase + "service/track/" + vSoftware.getMetaServiceKey(), XML));
            }
            vSoftware.setFileResources(vFiles);
        } else if (pService instanceof ProductDeviceServiceRepresentation vProduct) {
            vProduct.setLink(new Link("self", pBase + "service/product/" + vProduct.getId(), XML));
            vProduct.setFileResources(vFiles);
        }
    }

    private static List<FileResourceRepresentation> files(AbstractDeviceServiceInfoRepresentation pService) {
        return pService instanceof SoftwareDeviceServiceRepresentation vSoftware ? vSoftware.getFileResources()
                : ((ProductDeviceServiceRepresentation) pService).getFileResources();
    }

    private static String searchText(AbstractDeviceServiceInfoRepresentation pService) {
        String vText = pService.getName();
        if (pService instanceof SoftwareDeviceServiceInfoRepresentation vSoftware) {
            vText += " " + vSoftware.getSoftwareVersion() + " " + vSoftware.getCustomization().getCustomizationName();
        }
        return vText.toLowerCase(Locale.ROOT);
    }
}
