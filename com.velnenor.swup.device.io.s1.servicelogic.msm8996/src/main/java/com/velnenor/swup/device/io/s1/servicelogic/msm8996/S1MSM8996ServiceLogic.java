/*
 * Shared base for the MSM8996 S1 services: it holds the protocol and utility objects and delegates
 * each transfer step to the utilities over the channel taken from the executing context. A
 * subclass calls initService first, then send methods in its own order, then finalizeService. Both
 * send paths for APP_SW and FSP collect BUILDPROPS entry names into instance lists instead of
 * sending them, and finalizeService sends those entries after everything else, before it clears
 * the flash-in-progress flag and closes the session.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

abstract class S1MSM8996ServiceLogic extends GenericESSServiceLogic {

    /**
     * Set once by a constructor, either injected for tests or looked up through OSGi and the
     * utility factory.
     */
    protected final S1Protocol aProtocol;
    protected final S1ServiceLogicUtils aUtils;

    /**
     * These stay null until initService or a subclass constructor assigns them. log and every send
     * method dereference them.
     */
    protected ExecutingContext aContext;
    protected GenericChannel aChannel;
    protected IdentificationResult aIdentificationResult;

    /**
     * BUILDPROPS entry names held back from the main APP_SW and FSP transfers and sent in
     * finalizeService. The lists are never cleared, so calling a send method twice on one instance
     * adds the names twice.
     */
    private ArrayList<String> aAppSwBuildProperties = new ArrayList<String>();
    private ArrayList<String> aFSPBuildProperties = new ArrayList<String>();

    /**
     * Constructor for testing.
     * 
     * @param pProtocol The S1 protocol.
     * @param pServiceLogicUtils An instance of the utility class.
     */
    S1MSM8996ServiceLogic(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    S1MSM8996ServiceLogic() {
        // Resolves the protocol from the OSGi service registry at construction time, so this
        // constructor only works when the class is loaded inside a bundle.
        aProtocol = initProtocol();
        aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Performs common service execution. Must be run at the beginning of every S1 service.
     *
     * @param pExecutingContext the execution context.
     * @param pServiceConfig Execution Configuration.
     * @param pSetFlashInProgress True if Flash Progress User Info should be set.
     * @param pSendDiagnostics True if diagnostics should be sent at the time.
     * @throws IOException If an IO device communication error occurred.
     */
    public void initService(ExecutingContext pExecutingContext,
            ExecutingServiceConfig pServiceConfig, boolean pSetFlashInProgress,
            boolean pSendDiagnostics)
            throws IOException {
        // Assigned before the first log call because log reads the context.
        aContext = pExecutingContext;

        log("Preparing service...");

        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();

        // Configure loader for the start
        aUtils.configureLoader(aChannel, pServiceConfig, aProtocol, true);

        // Use the maximum USB buffer size.
        aUtils.useMaxUSBBufferSize(aChannel);

        // The red flag passed on is true only when the identified device color is RED.
        if (pSendDiagnostics) {
            aUtils.storeRCADiagnostics(pExecutingContext, aChannel, aProtocol,
                    aIdentificationResult.getColor() == Color.RED, true);
        }

        // Cleared again by finalizeService only after all data and build properties have been
        // sent.
        if (pSetFlashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }
        log("...service successfully prepared.");
    }

    public String sendPartitionImage(ExecutingServiceConfig pServiceConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // Sends the APP_SW entry tagged SYSTEMPARTITIONIMAGE. The returned file name lets callers
        // exclude that entry from the later APP_SW zip transfer.
        return aUtils.sendPartitionImage(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                "SYSTEMPARTITIONIMAGE");
    }

    public String updateBoot(ExecutingServiceConfig pServiceConfig) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        // Uses the cached version response, so no new request goes to the device.
        String vVersionResponse = new String(this.aProtocol.getCachedVersionResponseBytes(this.aChannel),
                StandardCharsets.US_ASCII);

        // Reset the first hex digit of IDCODE_1 and IDCODE_2 to 0
        String vHexChar = "[0-9A-Fa-f]{1}";
        String vIdPattern = "IDCODE_";
        // replaceFirst changes only the first match: IDCODE_1="7F..." becomes IDCODE_1="0F...". If
        // the key is absent, the string passes through unchanged. The edited text, not the raw
        // response, is what updateBootDelivery receives.
        vVersionResponse = vVersionResponse.replaceFirst(vIdPattern + "1=" + "\"" + vHexChar,
                vIdPattern + "1=" + "\"" + "0");
        vVersionResponse = vVersionResponse.replaceFirst(vIdPattern + "2=" + "\"" + vHexChar,
                vIdPattern + "2=" + "\"" + "0");
        return aUtils.updateBootDelivery(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                "BOOT", vVersionResponse,
                aIdentificationResult.getBoot(), true);
    }

    /**
     * The flag stays with the calling thread after this service returns.
     */
    public void separateHeaderAndPayload(boolean pSendSeparated) {
        // Sets a flag on the shared protocol object, so it affects every later transfer that goes
        // through it.
        aProtocol.setSeparateHeaderAndPayload(pSendSeparated);
    }

    public void sendAppSw(ExecutingServiceConfig pServiceConfig, List<String> pExcludeFiles)
            throws IOException, SAXException, ParserConfigurationException {
        ServiceFile vAppSw = pServiceConfig.getAttribute(ServiceFile.class,
                FileKey.APP_SW);
        // The tag lookup appends to the field, and then the whole field is copied into the
        // caller's list. The caller's list is therefore mutated, and an unmodifiable list would
        // make addAll throw UnsupportedOperationException.
        aAppSwBuildProperties.addAll(aUtils.getTagValues(pServiceConfig, vAppSw,
                new String[] {
                    "BUILDPROPS"
                }));
        pExcludeFiles.addAll(aAppSwBuildProperties);
        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vAppSw,
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));
    }

    public boolean sendFSP(ExecutingServiceConfig pServiceConfig, List<String> pExcludeFiles,
            boolean pCustomizeSimlock) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException {
        // Stays false whenever pCustomizeSimlock is false.
        boolean vActivationRequired = false;

        ServiceFile vFSP = pServiceConfig.getAttribute(ServiceFile.class, FileKey.FSP);

        if (pCustomizeSimlock) {
            // The SIMLockReusable identifier counts as true only when its text equals "true",
            // ignoring case.
            vActivationRequired = aUtils.isActivationRequired(aIdentificationResult
                    .getIdentifier("SIMLockReusable").equalsIgnoreCase("true"), pServiceConfig);

            // When no activation is needed, SIMLOCK-tagged entries are excluded. Otherwise
            // tamperSimlockData runs before the FSP transfer and the SIMLOCK entries are sent,
            // unless the caller already excluded them.
            if (!vActivationRequired) {
                pExcludeFiles.addAll(aUtils.getTagValues(pServiceConfig, vFSP, new String[] {
                    "SIMLOCK"
                }));
            } else {
                aUtils.tamperSimlockData(aChannel, aProtocol);
            }
        }

        // Same deferral as in sendAppSw: BUILDPROPS entries are excluded now and sent in
        // finalizeService.
        aFSPBuildProperties.addAll(aUtils.getTagValues(pServiceConfig, vFSP, new String[] {
            "BUILDPROPS"
        }));
        pExcludeFiles.addAll(aFSPBuildProperties);
        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vFSP,
                pExcludeFiles.toArray(new String[pExcludeFiles.size()]));

        return vActivationRequired;
    }

    public void sendMSCDF(ExecutingServiceConfig pServiceConfig) throws IOException {
        // No exclusion array is given, so the MS_CDF archive is sent without filtering.
        aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.MS_CDF),
                null);
    }

    public void sendELabel(ExecutingServiceConfig pServiceConfig) throws IOException {
        ServiceFile vELabel = pServiceConfig.getAttribute(ServiceFile.class,
                FileKey.E_LABEL);
        // The e-label file is optional, and nothing is sent when it is not configured.
        if (vELabel != null) {
            aUtils.sendZipFile(aChannel, pServiceConfig, aProtocol, vELabel, null);
        }
    }

    public void sendQxDM(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pServiceConfig, false, new FileKey[] {
                FileKey.QxDM_ENABLE, FileKey.QxDM_DISABLE,
                FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE, FileKey.QXDM_AND_USB_DEBUG_DISABLE
        });
    }

    public void sendAgedBatteryReset(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTaFile(aChannel, pServiceConfig, aProtocol,
                pServiceConfig.getAttribute(ServiceFile.class,
                        FileKey.AGED_BATTERY_RESET));
    }

    public boolean sendMultiSelectFile(ExecutingContext pExecutingContext,
            ExecutingServiceConfig pServiceConfig) throws IOException, SAXException,
            ParserConfigurationException {
        ServiceFile vFile = pServiceConfig
                .getAttribute(ServiceFile.class, FileKey.SET_HW_COLOR_ID);
        // The map keys are the choices shown to the user, and each value names the entry in the
        // SET_HW_COLOR_ID archive that gets sent for that choice.
        Map<String, String> vMultiSelectValues = aUtils.getMultiSelectValues(pServiceConfig, vFile);
        String vSelection = pExecutingContext.makeSelection(
                "Please select color of the connected device.",
                new ArrayList<String>(vMultiSelectValues.keySet()), null);

        // A null selection sends nothing and returns false. Otherwise one entry is sent and the
        // method returns true.
        if (vSelection != null) {
            String vFileName = vMultiSelectValues.get(vSelection);
            aUtils.sendFileInZipFile(aChannel, pServiceConfig, aProtocol, vFile, vFileName);

            return true;
        }

        return false;
    }

    public void finalizeService(ExecutingServiceConfig pServiceConfig, boolean pClose)
            throws IOException {
        log("Finalizing service...");

        // Build properties go out last, after every other entry, and each list is skipped when
        // empty.
        if (!aAppSwBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, pServiceConfig, aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class,
                            FileKey.APP_SW),
                    aAppSwBuildProperties.toArray(new String[aAppSwBuildProperties.size()]));
        }

        if (!aFSPBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, pServiceConfig, aProtocol,
                    pServiceConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                    aFSPBuildProperties.toArray(new String[aFSPBuildProperties.size()]));
        }

        // The TA steps run in a fixed order: set the timestamp, clear flash-in-progress, close. If
        // any earlier step throws, the flag stays set on the device.
        aUtils.openTa(aChannel, aProtocol, 2);

        aUtils.setFlashTimestamp(aChannel, aProtocol);

        aUtils.setFlashInProgress(aChannel, aProtocol, false);

        aUtils.closeTa(aChannel, aProtocol);

        // With pClose false, the session stays open and closeS1() can end it later.
        if (pClose) {
            aUtils.closeS1(aChannel, aProtocol, this.isRestartRequested());
        }
        log("...successfully finalized.");
    }

    public void closeS1() throws IOException {
        aUtils.closeS1(aChannel, aProtocol, this.isRestartRequested());
    }

    public void sendTypeApprovalMode(ExecutingServiceConfig pServiceConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pServiceConfig, false, new FileKey[] {
                FileKey.TYPE_APPROVAL_MODE_ENABLE, FileKey.TYPE_APPROVAL_MODE_DISABLE
        });
    }

    boolean isRestartRequested() {
        // Reads the context, so this works only after initService or the context-taking subclass
        // constructor.
        return aContext.isDeviceRestartRequested();
    }

    S1ServiceLogicUtils getUtils() {
        return aUtils;
    }

    GenericChannel getChannel() {
        return aChannel;
    }

    IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    S1Protocol getProtocol() {
        return aProtocol;
    }

    void log(String pLogMsg) {
        aContext.log(pLogMsg);
    }

    private S1Protocol initProtocol() {
        // Uses the bundle of the runtime subclass and returns the service registered under
        // PROTOCOL_S1, cast to S1Protocol.
        BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService("PROTOCOL_S1",
                S1Protocol.class);
    }
}
