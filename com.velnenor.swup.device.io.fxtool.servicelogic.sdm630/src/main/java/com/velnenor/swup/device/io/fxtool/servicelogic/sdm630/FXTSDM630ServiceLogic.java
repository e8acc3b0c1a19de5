/*
 * Abstract base for the service logics in this package: it holds an FxToolProtocol and an
 * FxToolServiceLogicUtils, and turns each service step into a call on the utils with the channel,
 * the protocol and fixed arguments such as tag names and empty property maps. initService must run
 * first, because it stores the context, the FxToolChannel and the identification result that the
 * later steps read. sendAppSw and sendFSP keep files tagged BUILDPROPS out of their zip transfers
 * and record their names. finalizeService sends exactly those files before it stamps the flash and
 * clears the flash-in-progress flag.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtilsFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

abstract class FXTSDM630ServiceLogic extends GenericESSServiceLogic {

    protected final FxToolProtocol aProtocol;
    protected final FxToolServiceLogicUtils aUtils;
    /**
     * Static, so all instances share it; here it only records diagnostics failures that
     * initService suppresses.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * These three stay null until initService sets them, so log and every step that uses the
     * channel or identifiers fail before that call.
     */
    protected ExecutingContext aContext;
    protected FxToolChannel aChannel;
    protected IdentificationResult aIdentificationResult;
    /**
     * APP_SW names tagged BUILDPROPS, filled by sendAppSw and read by finalizeService; nothing in
     * this class clears it, so each sendAppSw call appends again.
     */
    private ArrayList<String> aAppSwBuildProperties = new ArrayList<>();
    /**
     * Same role for the FSP file, filled by sendFSP.
     */
    private ArrayList<String> aFSPBuildProperties = new ArrayList<>();
    /**
     * False until setRCAOnline is called; it selects the variant that storeRCADiagnostics uses.
     */
    private boolean aRCAOnlineService;
    /**
     * One instance per logic, shared by the boot, APP_SW and FSP transfers.
     */
    private final VirtualPartitions aVirtualPartitions = new FXTSDM630VirtualPartitions();

    /**
     * Uses the given collaborators as they are and needs no OSGi bundle, unlike the no-argument
     * constructor.
     */
    FXTSDM630ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        this.aProtocol = pProtocol;
        this.aUtils = pServiceLogicUtils;
    }

    /**
     * The protocol lookup needs the concrete class to be loaded from an OSGi bundle, since
     * FrameworkUtil.getBundle returns null otherwise.
     */
    FXTSDM630ServiceLogic() {
        this.aProtocol = initProtocol();
        this.aUtils = FxToolServiceLogicUtilsFactory.getFxToolServiceLogicUtility();
    }

    /**
     * Diagnostics run before the flash-in-progress flag is set. Any Exception from them is logged
     * and never stops the service, while an IOException from setFlashInProgress propagates.
     */
    public void initService(ExecutingContext pContext, boolean pSetFlashInProgress, boolean pSendDiagnostics)
            throws IOException {
        this.aContext = pContext;
        log("Preparing service...");
        // All later protocol calls go through this FxToolChannel sub-channel.
        aChannel = aContext.getChannel().getSubChannel(FxToolChannel.class);
        aIdentificationResult = aContext.getIdentficationResult();

        // store RCA diagnostics if requested; failures are only logged
        try {
            if (pSendDiagnostics) {
                aUtils.storeRCADiagnostics(pContext, aChannel, aProtocol);
            }
        } catch (Exception pEx) {
            aLogger.debug("Supressing Exception during RCA handling: " + pEx.getMessage());
            aLogger.trace(pEx);
        }
        if (pSetFlashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }
        log("...service successfully prepared.");
    }

    protected void setRCAOnline() {
        aRCAOnlineService = true;
    }

    /**
     * Uses the synchronous utils call once setRCAOnline has been called, otherwise the default
     * one; unlike in initService, failures here reach the caller.
     */
    FxToolServiceLogicUtils.RCAResult storeRCADiagnostics(ExecutingContext pContext,
                                                          FxToolChannel pChannel)
            throws IOException, RCAHttpRequestException, JAXBException, GeneralSecurityException {
        return aRCAOnlineService ?
                aUtils.storeRCADiagnosticsSynchronous(pContext, pChannel, aProtocol) :
                aUtils.storeRCADiagnostics(pContext, pChannel, aProtocol);
    }

    public Optional<String> sendPartitionImage(ExecutingServiceConfig pServiceConfig)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        return aUtils.sendPartitionImages(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW), "SYSTEMPARTITIONIMAGE",
                Collections.<String, String>emptyMap());
    }

    /**
     * System info and boot info are read in that order and joined before patching, so the patch
     * hits the first PLATFORM_ID in the combined text. The patched text, the identified boot
     * value, the BOOT tag and the shared virtual partitions then go to updateBootDelivery.
     */
    public Optional<String> updateBoot(ExecutingServiceConfig pServiceConfig,
                                       List<String> pAvailablePartitions,
                                       FileToPartitionMapper pFileToPartitionMapper)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        String vModifiedSystemBootInfo = applyQcPatchOnSystemBootInfo(
                aProtocol.getSystemInfo(aChannel, false)
                        + aProtocol.getBootInfo(aChannel));
        return aUtils.updateBootDelivery(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                "BOOT", aIdentificationResult.getBoot(), vModifiedSystemBootInfo, true, pAvailablePartitions,
                pFileToPartitionMapper, Collections.<String, String>emptyMap(), aVirtualPartitions);
    }

    /**
     * Only the first hex digit after the first PLATFORM_ID=" becomes 0: PLATFORM_ID="3F" turns
     * into PLATFORM_ID="0F", and text with no match comes back unchanged.
     */
    public String applyQcPatchOnSystemBootInfo(String pSystemBootInfo) {
        return pSystemBootInfo.replaceFirst("PLATFORM_ID=\"[0-9A-Fa-f]{1}", "PLATFORM_ID=\"0");
    }

    /**
     * pExcludeFiles is extended in place, so the caller's list must be modifiable and keeps the
     * added names. BUILDPROPS and FACTORY_ONLY files are skipped in the transfer, and
     * finalizeService sends the BUILDPROPS ones later.
     */
    public void sendAppSw(ExecutingServiceConfig pServiceConfig,
                          List<String> pExcludeFiles,
                          List<String> pAvailablePartitions,
                          FileToPartitionMapper pFileToPartitionMapper)
            throws IOException, SAXException, ParserConfigurationException {
        ServiceFile vAppSw = pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW);
        aAppSwBuildProperties.addAll(aUtils.getTagValues(pServiceConfig, vAppSw, "BUILDPROPS"));
        pExcludeFiles.addAll(aAppSwBuildProperties);
        pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vAppSw, "FACTORY_ONLY"));

        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vAppSw,
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]), false,
                pAvailablePartitions, pFileToPartitionMapper,
                Collections.<String, String>emptyMap(), aVirtualPartitions);
    }

    /**
     * Returns true only when pCustomizeSimlock is set and the utils report that activation is
     * required. In that case tamperSimlockData runs before the transfer and the SIMLOCK files are
     * sent; when activation is not required they are excluded. Without pCustomizeSimlock neither
     * happens and the result is false.
     */
    public boolean sendFSP(ExecutingServiceConfig pServiceConfig,
                           List<String> pExcludeFiles,
                           boolean pCustomizeSimlock,
                           List<String> pAvailablePartitions,
                           FileToPartitionMapper pFileToPartitionMapper)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {
        boolean vActivationRequired = false;
        ServiceFile vFSP = pServiceConfig.getAttribute(ServiceFile.class, FileKey.FSP);
        if (pCustomizeSimlock) {
            vActivationRequired =
                    aUtils.isActivationRequired("true".equalsIgnoreCase(
                                    aIdentificationResult.getIdentifier("SIMLockReusable")),
                            pServiceConfig);
            if (!vActivationRequired) {
                pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vFSP, "SIMLOCK"));
            } else {
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        // As in sendAppSw, the BUILDPROPS names are kept for finalizeService and FACTORY_ONLY
        // files are skipped.
        aFSPBuildProperties.addAll(aUtils.getTagValues(pServiceConfig, vFSP, "BUILDPROPS"));
        pExcludeFiles.addAll(aFSPBuildProperties);
        pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vFSP, "FACTORY_ONLY"));

        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vFSP,
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]), false,
                pAvailablePartitions, pFileToPartitionMapper,
                Collections.<String, String>emptyMap(), aVirtualPartitions);

        return vActivationRequired;
    }

    /**
     * Nothing is sent when the config holds no MS_CDF file; this transfer gets no exclude list,
     * partitions or virtual partitions.
     */
    public void sendMSCDF(ExecutingServiceConfig pServiceConfig) throws IOException {
        ServiceFile vFile = pServiceConfig.getAttribute(ServiceFile.class, FileKey.MS_CDF);
        if (vFile != null) {
            aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, FileKey.MS_CDF), null, false,
                    Collections.<String, String>emptyMap());
        }
    }

    /**
     * Skipped when no E_LABEL file is configured; only the partition list is passed, with no
     * mapper.
     */
    public void sendELabel(ExecutingServiceConfig pServiceConfig,
                           List<String> pAvailablePartitions) throws IOException {
        ServiceFile vELabel = pServiceConfig.getAttribute(ServiceFile.class, FileKey.E_LABEL);
        if (vELabel != null) {
            aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vELabel,
                    null, false, pAvailablePartitions, Collections.<String, String>emptyMap());
        }
    }

    public void sendQxDM(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pServiceConfig, false,
                FileKey.QxDM_ENABLE, FileKey.QxDM_DISABLE,
                FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE, FileKey.QXDM_AND_USB_DEBUG_DISABLE);
    }

    public void sendTypeApprovalMode(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pServiceConfig, false,
                FileKey.TYPE_APPROVAL_MODE_ENABLE, FileKey.TYPE_APPROVAL_MODE_DISABLE);
    }

    /**
     * Passes whatever the config holds for AGED_BATTERY_RESET straight to sendTaFile.
     */
    public void sendAgedBatteryReset(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTaFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.AGED_BATTERY_RESET));
    }

    /**
     * The options are the map's keys in its iteration order. A null selection means the user
     * cancelled and yields false; otherwise the chosen key's file name is sent from inside the zip
     * and the result is true.
     */
    public boolean sendMultiSelectFile(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
            throws IOException, SAXException, ParserConfigurationException {
        ServiceFile vFile = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SET_HW_COLOR_ID);
        Map<String, String> vMultiSelectValues =
                aUtils.getMultiSelectValues(pServiceConfig, vFile);
        String vSelection = pContext.makeSelection(
                "Please select color of the connected device.",
                new ArrayList<String>(vMultiSelectValues.keySet()), null);
        if (vSelection != null) {
            String vFileName = vMultiSelectValues.get(vSelection);
            aUtils.sendFileInZipFile(aChannel, pServiceConfig, aProtocol, vFile, vFileName,
                    Collections.<String, String>emptyMap());
            return true;
        }
        return false;
    }

    /**
     * Each group of held-back build-property files is sent only if it is non-empty, so this also
     * works when sendAppSw or sendFSP never ran. One openTa/closeTa pair then wraps the timestamp
     * write and the clearing of the flag that initService may have set. synch follows, and the
     * shutdown is optional.
     */
    public void finalizeService(ExecutingServiceConfig pServiceConfig,
                                List<String> pAvailablePartitions,
                                boolean pShutdown)
            throws IOException {
        log("Finalizing service. Please allow up to 10 minutes for this step...");
        if (!aAppSwBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, pServiceConfig, aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                    aAppSwBuildProperties.toArray(new String[aAppSwBuildProperties.size()]),
                    pAvailablePartitions, Collections.<String, String>emptyMap());
        }
        if (!aFSPBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, pServiceConfig, aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                    aFSPBuildProperties.toArray(new String[aFSPBuildProperties.size()]),
                    pAvailablePartitions, Collections.<String, String>emptyMap());
        }
        aUtils.openTa(aChannel, aProtocol, 2);
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        aUtils.synch(aChannel, aProtocol);
        if (pShutdown) {
            aUtils.shutdown(aChannel, aProtocol);
        }
        log("...successfully finalized.");
    }

    /**
     * Shuts down without the TA and synch steps of finalizeService.
     */
    public void shutDown() throws IOException {
        aUtils.shutdown(aChannel, aProtocol);
    }

    void sendSinFileNoProgressHandling(File pSinFile,
                                       boolean pSecureErase,
                                       List<String> pAvailablePartitions)
            throws IOException {
        aUtils.sendSinFileNoProgressHandling(aChannel, aProtocol, pSinFile, pSecureErase,
                pAvailablePartitions, Collections.<String, String>emptyMap());
    }

    boolean isRestartRequested() {
        return aContext.isDeviceRestartRequested();
    }

    FxToolServiceLogicUtils getUtils() {
        return aUtils;
    }

    FxToolChannel getChannel() {
        return aChannel;
    }

    IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    FxToolProtocol getProtocol() {
        return aProtocol;
    }

    /**
     * Goes through the stored context, so it throws NullPointerException before initService.
     */
    void log(String pLogMsg) {
        aContext.log(pLogMsg);
    }

    /**
     * getClass gives the runtime subclass, so the PROTOCOL_FXTOOL service is resolved through the
     * bundle that loaded that subclass.
     */
    private FxToolProtocol initProtocol() {
        BundleContext vBundleContext =
                FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService("PROTOCOL_FXTOOL", FxToolProtocol.class);
    }

    void setLoaderLogs(ExecutingServiceConfig pConfig) {
        aUtils.setLoaderLogs(pConfig, aChannel);
    }

    /**
     * Sends a fixed command string that selects slot a, with the timeout value it carries.
     */
    void setActivePartionA() throws IOException {
        aUtils.setActivePartition(aChannel, aProtocol, "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";TIMEOUT=\"10000\";");
    }

}
