package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtilsFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * Common steps for MSM8998 specific service logic implementation.
 *
 */
abstract class FXTMSM8998ServiceLogic extends GenericESSServiceLogic {

    /**
     * Build properties are collected in the two lists below while APP_SW and FSP are sent, kept
     * out of those zip transfers, and sent at the end of finalizeService. The lists are only ever
     * appended to.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    protected final FxToolProtocol aProtocol;
    protected final FxToolServiceLogicUtils aUtils;
    protected ExecutingContext aContext;
    protected FxToolChannel aChannel;
    protected IdentificationResult aIdentificationResult;
    
    /**
     * Filled by sendAppSw. A non-empty list makes finalizeService send these entries from the
     * APP_SW file.
     */
    private ArrayList<String> aAppSwBuildProperties = new ArrayList<String>();
    /**
     * Filled by sendFSP. A non-empty list makes finalizeService send these entries from the FSP
     * file.
     */
    private ArrayList<String> aFSPBuildProperties = new ArrayList<String>();
    private boolean aRCAOnlineService;
    /**
     * Passed to every zip, SIN and partition transfer. initService always sets FORMAT, so it must
     * run before any send.
     */
    private Map<OverrideableParameter,String> aOverrides = new EnumMap<OverrideableParameter, String>(OverrideableParameter.class);

    /**
     * Takes the protocol and utilities as given, instead of looking them up.
     */
    FXTMSM8998ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    /**
     * Looks up the protocol through OSGi, so this class must be loaded from a bundle.
     */
    FXTMSM8998ServiceLogic() {
        aProtocol = initProtocol();
        aUtils = FxToolServiceLogicUtilsFactory.getFxToolServiceLogicUtility();
    }

    /**
     * This method should be called to act as init for the service.
     *
     * @param pContext
     *            The executing context to be used.
     * @throws IOException
     *             If any transmission errors occur during the use of the
     *             channel.
     */
    public void initService(ExecutingContext pContext, boolean pSetFlashInProgress, boolean pSendDiagnostics)
            throws IOException {
        // Set again on every init. put replaces any earlier value, so the map never holds
        // duplicate keys.
        aOverrides.put(OverrideableParameter.FORMAT, "SIN_LEGACY");

        aContext = pContext;
        log("Preparing service...");

        // Channel and identification come from the context here. Every other method uses them, so
        // initService must be called first.
        aChannel = aContext.getChannel().getSubChannel(FxToolChannel.class);
        aIdentificationResult = aContext.getIdentficationResult();

        // Any exception from diagnostics is caught and only logged, so a diagnostics failure never
        // stops the service from preparing.
        try {
            if (pSendDiagnostics) {
                storeRCADiagnostics(pContext, aChannel);
            }
        } catch (Exception pEx) {
            /* Allow RCA failures */
            aLogger.debug("Supressing Exception during RCA handling: " + pEx.getMessage());
            aLogger.trace(pEx);
        }

        // The flag set here is cleared only in finalizeService. A service that fails before
        // finalizing leaves it set on the device.
        if (pSetFlashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }

        log("...service successfully prepared.");
    }

    /**
     * Once set, this is never reset for this instance. Every later storeRCADiagnostics call uses
     * the synchronous variant.
     */
    protected void setRCAOnline() {
        aRCAOnlineService = true;
    }

    FxToolServiceLogicUtils.RCAResult storeRCADiagnostics(ExecutingContext pContext, FxToolChannel pChannel)
            throws IOException, RCAHttpRequestException, JAXBException, GeneralSecurityException {
        // Chooses the synchronous utility call when the service was marked online, and the normal
        // one otherwise.
        return aRCAOnlineService ? aUtils.storeRCADiagnosticsSynchronous(pContext, pChannel, aProtocol)
                : aUtils.storeRCADiagnostics(pContext, pChannel, aProtocol);
    }

    /**
     * Sends partition information images to the unit.
     *
     * @param pServiceConfig
     * @return
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ServiceMisconfiguredException
     */
    public Optional<String> sendPartitionImage(ExecutingServiceConfig pServiceConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        return aUtils.sendPartitionImages(
                aChannel,
                pServiceConfig,
                aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                "SYSTEMPARTITIONIMAGE",
                aOverrides);
    }

    /**
     * Updates the BOOT image.
     *
     * @param pServiceConfig
     * @return
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ServiceMisconfiguredException
     */
    public Optional<String> updateBoot(ExecutingServiceConfig pServiceConfig) throws IOException, SAXException,
            ParserConfigurationException, ServiceMisconfiguredException {
        // The system and boot info strings are joined, and only then is the platform ID patch
        // applied. The patch matches the first PLATFORM_ID anywhere in the joined text.
        String vModifiedSystemBootInfo =
                applyQcPatchOnSystemBootInfo(aProtocol.getSystemInfo(aChannel, false)
                        + aProtocol.getBootInfo(aChannel));
        return aUtils.updateBootDelivery(
                aChannel,
                pServiceConfig,
                aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                "BOOT",
                aIdentificationResult.getBoot(),
                vModifiedSystemBootInfo,
                true,
                aOverrides);
    }

    /**
     * Set ID option to 0 for QC patch. We replace the first hex digit of PLATFORM_ID with "0"
     * @param pSystemBootInfo
     */
    public String applyQcPatchOnSystemBootInfo(String pSystemBootInfo) {
        // Replaces exactly one hex digit, and only at the first match. For example,
        // PLATFORM_ID="A2B" becomes PLATFORM_ID="02B". Input with no match is returned unchanged.
        return pSystemBootInfo.replaceFirst("PLATFORM_ID=\"[0-9A-Fa-f]{1}", "PLATFORM_ID=\"0");
    }

    /**
     * Sends the service file containing the APP_SW software.
     *
     * @param pServiceConfig
     * @param pExcludeFiles
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public void sendAppSw(ExecutingServiceConfig pServiceConfig, List<String> pExcludeFiles) throws IOException,
            SAXException, ParserConfigurationException {
        ServiceFile vAppSw = pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW);

        // Build properties go both into the member list and into the exclude list. They are
        // skipped now and sent in finalizeService. pExcludeFiles is modified, so the caller must
        // pass a mutable list.
        aAppSwBuildProperties.addAll(aUtils.getTagValues(pServiceConfig, vAppSw, new String[] {"BUILDPROPS" }));
        pExcludeFiles.addAll(aAppSwBuildProperties);
        // FACTORY_ONLY entries are excluded and never sent by this class.
        pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vAppSw, new String[] {"FACTORY_ONLY" }));
        Optional<String> vXflVersion = aIdentificationResult.getXflVer();
        Optional<SecurityStateType> vSecurityStateType = aIdentificationResult.getSecurityStateType();
        aUtils.sendZipFile(
                aChannel,
                pServiceConfig,
                aProtocol,
                vAppSw,
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]),
                needsSecureErase(vSecurityStateType, vXflVersion),
                aOverrides);
    }

    /**
     * Sends the service file containing the FSP software.
     *
     * @param pServiceConfig
     * @param pExcludeFiles
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws TamperSimlockException 
     */
    public boolean sendFSP(ExecutingServiceConfig pServiceConfig, List<String> pExcludeFiles, boolean pCustomizeSimlock)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {
        // Stays false unless SIM lock customization is requested and the utility reports that
        // activation is needed.
        boolean vActivationRequired = false;
        ServiceFile vFSP = pServiceConfig.getAttribute(ServiceFile.class, FileKey.FSP);

        if (pCustomizeSimlock) {
            // The SIMLockReusable identifier is compared case-insensitively with "true".
            vActivationRequired = aUtils.isActivationRequired(aIdentificationResult.getIdentifier("SIMLockReusable").equalsIgnoreCase("true"), pServiceConfig);
            // If no activation is needed, the SIMLOCK entries are held back. Otherwise the lock
            // data is tampered before the FSP zip is sent.
            if (!vActivationRequired) {
                pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vFSP, new String[] {"SIMLOCK" } ));
            }
            else{
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        aFSPBuildProperties.addAll(aUtils.getTagValues(pServiceConfig, vFSP, new String[] {"BUILDPROPS" }));
        pExcludeFiles.addAll(aFSPBuildProperties);
        pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vFSP, new String[] {"FACTORY_ONLY" }));
        Optional<String> vXflVersion = aIdentificationResult.getXflVer();
        Optional<SecurityStateType> vSecurityStateType = aIdentificationResult.getSecurityStateType();
        aUtils.sendZipFile(
                aChannel,
                pServiceConfig,
                aProtocol,
                vFSP,
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]),
                needsSecureErase(vSecurityStateType, vXflVersion),
                aOverrides);
        // Tells the caller whether SIM lock activation is required after this transfer.
        return vActivationRequired;
    }

    /**
     * Sends the service file containing information about the MSCDF.
     *
     * @param pServiceConfig
     * @throws IOException
     */
    public void sendMSCDF(ExecutingServiceConfig pServiceConfig) throws IOException {
        Optional<String> vXflVersion = aIdentificationResult.getXflVer();
        Optional<SecurityStateType> vSecurityStateType = aIdentificationResult.getSecurityStateType();
        // No exclusions: the whole MS_CDF file is sent.
        aUtils.sendZipFile(
                aChannel,
                pServiceConfig,
                aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.MS_CDF),
                null,
                needsSecureErase(vSecurityStateType, vXflVersion),
                aOverrides);
    }

    /**
     * Sends the service file containing information about the E-label.
     *
     * @param pServiceConfig
     * @throws IOException
     */
    public void sendELabel(ExecutingServiceConfig pServiceConfig) throws IOException {
        ServiceFile vELabel = pServiceConfig.getAttribute(ServiceFile.class, FileKey.E_LABEL);
        Optional<String> vXflVersion = aIdentificationResult.getXflVer();
        Optional<SecurityStateType> vSecurityStateType = aIdentificationResult.getSecurityStateType();
        // The E-label file is optional. When the config has none, nothing is sent.
        if(vELabel != null) {
            aUtils.sendZipFile(
                    aChannel,
                    pServiceConfig,
                    aProtocol,
                    vELabel,
                    null,
                    needsSecureErase(vSecurityStateType, vXflVersion),
                    aOverrides);
        }
    }

    /**
     * Sends the service file containing information about QxDM in TA.
     *
     * @param pServiceConfig
     * @throws IOException
     */
    public void sendQxDM(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pServiceConfig, false, new FileKey[] {FileKey.QxDM_ENABLE,
                FileKey.QxDM_DISABLE, FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE, FileKey.QXDM_AND_USB_DEBUG_DISABLE });
    }

    /**
     * Sends the service file containing information about USB Charging in TA.
     *
     * @param pServiceConfig
     * @throws IOException
     */
    public void sendUSBCharging(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pServiceConfig, false, new FileKey[] {FileKey.USB_CHARGING_ENABLE,
                FileKey.USB_CHARGING_DISABLE });
    }

    /**
     * Sends the service file containing information about Type Approval Mode in TA.
     *
     * @param pServiceConfig
     * @throws IOException
     */
    public void sendTypeApprovalMode(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pServiceConfig, false, new FileKey[] {FileKey.TYPE_APPROVAL_MODE_ENABLE,
                FileKey.TYPE_APPROVAL_MODE_DISABLE });
    }

    /**
     * Writes a TA item to the ta partition which will enable Aged Battery Reset
     * on this phone.
     *
     * @param pServiceConfig
     * @throws IOException
     */
    public void sendAgedBatteryReset(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTaFile(
                aChannel,
                pServiceConfig,
                aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.AGED_BATTERY_RESET));
    }


    /**
     * @param pContext
     * @param pServiceConfig
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public boolean sendMultiSelectFile(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig) throws IOException,
            SAXException, ParserConfigurationException {
        ServiceFile vFile = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SET_HW_COLOR_ID);
        Map<String, String> vMultiSelectValues = aUtils.getMultiSelectValues(pServiceConfig, vFile);

        // The keys are shown to the user. The chosen key maps to the entry name sent from the zip.
        String vSelection = pContext.makeSelection("Please select color of the connected device.", new ArrayList<String>(vMultiSelectValues.keySet()), null);
        // A null selection is treated as a cancel. Nothing is sent and false is returned.
        if(vSelection != null){
            String vFileName = vMultiSelectValues.get(vSelection);
            aUtils.sendFileInZipFile(aChannel, pServiceConfig, aProtocol, vFile, vFileName, aOverrides);
            return true;
        }
        return false;
    }

    /**
     * Finalizes a running service.
     *
     * @param pShutdown boolean that indicates if the DUT should be powered off by the service.
     * @throws IOException
     */
    public void finalizeService(ExecutingServiceConfig pServiceConfig, boolean pShutdown) throws IOException {
        // The order matters. First the held-back build properties are sent, then the TA updates,
        // and only after those the flash-in-progress flag is cleared.
        log("Finalizing service. Please allow up to 10 minutes for this step...");

        if (!aAppSwBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(
                    aChannel,
                    pServiceConfig,
                    aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                    aAppSwBuildProperties.toArray(new String[aAppSwBuildProperties.size()]),
                    aOverrides);
        }

        if (!aFSPBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(
                    aChannel,
                    pServiceConfig,
                    aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                    aFSPBuildProperties.toArray(new String[aFSPBuildProperties.size()]),
                    aOverrides);
        }

        // The timestamp and the flag change are both written between openTa and closeTa.
        aUtils.openTa(aChannel, aProtocol, 2);
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        Optional<String> vXflVersion = aIdentificationResult.getXflVer();
        Optional<SecurityStateType> vSecurityStateType = aIdentificationResult.getSecurityStateType();
        // Synch is skipped exactly when a secure erase was requested for the transfers.
        if(!needsSecureErase(vSecurityStateType, vXflVersion)){
            aUtils.synch(aChannel, aProtocol);
        }
        // Shutdown is optional here. shutDown below always does it.
        if(pShutdown){
            aUtils.shutdown(aChannel, aProtocol);
        }

        log("...successfully finalized.");
    }

    /**
     * Shuts down DUT
     * @throws IOException
     */
    public void shutDown() throws IOException {
        aUtils.shutdown(aChannel, aProtocol);
    }

    /**
     * Sends SIN file to the device
     * @param pSinFile SIN file to send
     * @param pSecureErase secure erase flag passed on to the utility.
     * @throws IOException
     */
    void sendSinFileNoProgressHandling(File pSinFile, boolean pSecureErase) throws IOException {
        aUtils.sendSinFileNoProgressHandling(aChannel, aProtocol, pSinFile, pSecureErase, aOverrides);
    }

    /**
     * Checks if restart is requested in the context
     * @return True if restart is requested
     */
    boolean isRestartRequested() {
        return aContext.isDeviceRestartRequested();
    }

    /**
     * Gets the FxTool service logic utility
     * @return {@link FxToolServiceLogicUtils}
     */
    FxToolServiceLogicUtils getUtils() {
        return aUtils;
    }

    /**
     * Gets the {@link FxToolChannel}
     * @return {@link FxToolChannel}
     */
    FxToolChannel getChannel() {
        return aChannel;
    }

    /**
     * Gets the identified values
     * @return {@link IdentificationResult} object
     */
    IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    /**
     * Gets the {@link FxToolProtocol}
     * @return {@link FxToolProtocol}
     */
    FxToolProtocol getProtocol() {
        return aProtocol;
    }

    /**
     * Logs the provided log message to the executing context
     * @param pLogMsg the log message
     */
    void log(String pLogMsg) {
        aContext.log(pLogMsg);
    }

    /**
     * Fetches {@link FxToolProtocol} from {@link BundleContext}
     * @return the protocol
     */
    private FxToolProtocol initProtocol() {
        // Resolves the protocol registered under PROTOCOL_FXTOOL from this bundle's context.
        BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService(
                "PROTOCOL_FXTOOL",
                FxToolProtocol.class);
    }

    /**
     * An absent version counts as legacy.
     */
    private boolean isLegacyXflVersion(Optional<String> pXflVersion) {
        if (!pXflVersion.isPresent()) {
            aLogger.debug("XFL version not available. Will be treated as legacy.");
            return true;
        }
        aLogger.debug("XFL version: " + pXflVersion.get());

        // The number after "-N-" is compared as a number, so "XFL-MSM8998-N-4" is below "-N-30"
        // and counts as legacy, while "-N-100" does not. Other forms are compared as strings.
        Matcher vVersionNumber = Pattern.compile("XFL-MSM8998-N-(\\d{1,9})").matcher(pXflVersion.get());
        if (vVersionNumber.matches() ? Integer.parseInt(vVersionNumber.group(1)) < 30
                : pXflVersion.get().compareTo("XFL-MSM8998-N-30") < 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the security state is present, is not COMMERCIAL, and the XFL version
     * is legacy. An absent security state means no erase.
     */
    protected boolean needsSecureErase(Optional<SecurityStateType> pSecurityStateType, Optional<String> pXflVersion) {
        if (pSecurityStateType.isPresent() && !SecurityStateType.COMMERCIAL.equals(pSecurityStateType.get())) {
            // Potential Secure Erase needed.
            return isLegacyXflVersion(pXflVersion);
        }

        return false;
    }

    /**
     * Subclasses call this from finally, so it runs after success, cancel and failure alike.
     */
    void setLoaderLogs(ExecutingServiceConfig pConfig){
        aUtils.setLoaderLogs(pConfig, aChannel);
    }
}
