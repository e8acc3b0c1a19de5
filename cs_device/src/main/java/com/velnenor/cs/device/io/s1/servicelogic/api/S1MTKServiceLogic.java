package com.velnenor.cs.device.io.s1.servicelogic.api;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Constants;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * The steps of the S1 services of the MediaTek platforms, which their platform bundles' service
 * logics share. One instance holds the state of one run: {@link #initService}, or a subclass
 * constructor that takes over a prepared context, must come first.
 */
public abstract class S1MTKServiceLogic extends GenericESSServiceLogic {

    /** The protocol. */
    protected final S1Protocol aProtocol;
    /** The shared steps. */
    protected final S1MTKServiceLogicUtils aUtils;
    /** The run; null until the service is prepared. */
    protected ExecutingContext aContext;
    /** The channel to the phone; null until the service is prepared. */
    protected GenericChannel aChannel;
    /** What the phone's identification read; null until the service is prepared. */
    protected IdentificationResult aIdentificationResult;

    /** Build property entries held back from the zip sends, by their file; finalizeService sends them. */
    private final Map<ServiceFile, List<String>> aBuildProperties = new LinkedHashMap<>();

    /**
     * @param pProtocol the protocol
     * @param pServiceLogicUtils the shared steps
     */
    protected S1MTKServiceLogic(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        aProtocol = pProtocol;
        aUtils = pServiceLogicUtils;
    }

    /**
     * Looks the protocol up through the OSGi bundle of the service logic's class.
     */
    protected S1MTKServiceLogic() {
        this(new ProtocolServiceUtility(FrameworkUtil.getBundle(S1MTKServiceLogic.class).getBundleContext())
            .getProtocolService(S1Constants.PROTOCOL_NAME, S1Protocol.class),
            S1ServiceLogicUtilsFactory.getS1MTKServiceLogicUtility());
    }

    /**
     * Prepares the service: configures the loader for the start and uses the largest transfers.
     *
     * @param pContext the run
     * @param pConfig the service's files and settings
     * @param pSetFlashInProgress true to mark a flash in progress on the phone
     * @param pSendDiagnostics true to hand the phone's diagnostics to the RCA service
     * @throws IOException if the phone failed
     */
    protected void initService(ExecutingContext pContext, ExecutingServiceConfig pConfig,
        boolean pSetFlashInProgress, boolean pSendDiagnostics) throws IOException {
        aContext = pContext;
        log("Preparing service...");
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();
        aUtils.configureLoader(aChannel, pConfig, aProtocol, true);
        aUtils.useMaxUSBBufferSize(aChannel);
        if (pSendDiagnostics) {
            sendDiagnostics(pContext);
        }
        if (pSetFlashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }
        log("...service successfully prepared.");
    }

    /**
     * Hands the phone's diagnostics to the RCA service; a failure is only logged.
     *
     * @param pContext the run
     * @throws IOException not thrown, as failures are only logged
     */
    protected void sendDiagnostics(ExecutingContext pContext) throws IOException {
        aUtils.storeRCADiagnostics(pContext, aChannel, aProtocol, aIdentificationResult.getColor() == Color.RED, true);
    }

    /**
     * @param pConfig the service's files
     * @return the name of the partition image sent
     * @throws IOException if the file could not be read or the phone failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     * @throws ServiceMisconfiguredException if the application software has no partition image
     */
    protected String sendPartitionImage(ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        return aUtils.sendPartitionImage(aChannel, pConfig, aProtocol,
            pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW), "SYSTEMPARTITIONIMAGE");
    }

    /**
     * @param pConfig the service's files
     * @return the name of the boot delivery sent
     * @throws IOException if the file could not be read or the phone failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     * @throws ServiceMisconfiguredException if the application software has no boot delivery
     */
    protected String updateBoot(ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        return aUtils.updateBootDelivery(aChannel, pConfig, aProtocol,
            pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW), "BOOT",
            new String(aProtocol.getCachedVersionResponseBytes(aChannel), StandardCharsets.US_ASCII),
            aIdentificationResult.getBoot(), true);
    }

    /**
     * @param pSendSeparated true to send each image's header alone from now on
     */
    protected void separateHeaderAndPayload(boolean pSendSeparated) {
        aProtocol.setSeparateHeaderAndPayload(pSendSeparated);
    }

    /**
     * Sends the application software except the excluded entries and its build properties, which
     * are added to the exclusions and sent by finalizeService.
     *
     * @param pConfig the service's files
     * @param pExcludeFiles entries not to send; modifiable
     * @throws IOException if the file could not be read or the phone failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    protected void sendAppSw(ExecutingServiceConfig pConfig, List<String> pExcludeFiles)
        throws IOException, SAXException, ParserConfigurationException {
        sendHoldingBuildProperties(pConfig, pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW), pExcludeFiles);
    }

    /**
     * Sends the FSP except the excluded entries and its build properties, as {@link #sendAppSw}.
     * With pCustomizeSimlock, the SIM lock entries are left out when the phone needs no
     * activation, and its SIM lock data is tampered when it does.
     *
     * @param pConfig the service's files
     * @param pExcludeFiles entries not to send; modifiable
     * @param pCustomizeSimlock true to check whether the phone needs activation
     * @return true if it needs activation
     * @throws IOException if the file could not be read or the phone failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     * @throws TamperSimlockException if the SIM lock data could not be tampered
     */
    protected boolean sendFSP(ExecutingServiceConfig pConfig, List<String> pExcludeFiles, boolean pCustomizeSimlock)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {
        ServiceFile vFSP = pConfig.getAttribute(ServiceFile.class, FileKey.FSP);
        boolean vActivationRequired = false;
        if (pCustomizeSimlock) {
            vActivationRequired = aUtils.isActivationRequired(
                "true".equalsIgnoreCase(aIdentificationResult.getIdentifier("SIMLockReusable")), pConfig);
            if (vActivationRequired) {
                aUtils.tamperSimlockData(aChannel, aProtocol);
            } else {
                pExcludeFiles.addAll(aUtils.getTagValues(pConfig, vFSP, new String[] {"SIMLOCK"}));
            }
        }
        sendHoldingBuildProperties(pConfig, vFSP, pExcludeFiles);
        return vActivationRequired;
    }

    /**
     * @param pConfig the service's files
     * @throws IOException if the service has no MS CDF, it could not be read or the phone failed
     */
    protected void sendMSCDF(ExecutingServiceConfig pConfig) throws IOException {
        aUtils.sendZipFile(aChannel, pConfig, aProtocol, pConfig.getAttribute(ServiceFile.class, FileKey.MS_CDF),
            null);
    }

    /**
     * Sends the e-label, if the service has one.
     *
     * @param pConfig the service's files
     * @throws IOException if it could not be read or the phone failed
     */
    protected void sendELabel(ExecutingServiceConfig pConfig) throws IOException {
        ServiceFile vELabel = pConfig.getAttribute(ServiceFile.class, FileKey.E_LABEL);
        if (vELabel != null) {
            aUtils.sendZipFile(aChannel, pConfig, aProtocol, vELabel, null);
        }
    }

    /**
     * @param pConfig the service's files
     * @throws IOException if the service has no type approval mode file, or the phone failed
     */
    protected void sendTypeApprovalMode(ExecutingServiceConfig pConfig) throws IOException {
        aUtils.sendTAFiles(aChannel, aProtocol, pConfig, false,
            new FileKey[] {FileKey.TYPE_APPROVAL_MODE_ENABLE, FileKey.TYPE_APPROVAL_MODE_DISABLE});
    }

    /**
     * Sends the build properties held back, then clears the flash in progress mark.
     *
     * @param pSetFlashTimestamp true to record the time of this flash on the phone
     * @param pClose true to end the S1 session, restarting the phone if asked
     * @throws IOException if a file could not be read or the phone failed
     */
    protected void finalizeService(boolean pSetFlashTimestamp, boolean pClose) throws IOException {
        log("Finalizing service...");
        for (Map.Entry<ServiceFile, List<String>> vProperties : aBuildProperties.entrySet()) {
            aUtils.sendFilesInZipFile(aChannel, null, aProtocol, vProperties.getKey(),
                vProperties.getValue().toArray(new String[0]));
        }
        aUtils.openTa(aChannel, aProtocol, 2);
        if (pSetFlashTimestamp) {
            aUtils.setFlashTimestamp(aChannel, aProtocol);
        }
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.closeTa(aChannel, aProtocol);
        if (pClose) {
            closeS1();
        }
        log("...successfully finalized.");
    }

    /**
     * Ends the S1 session, restarting the phone if asked.
     *
     * @throws IOException if the phone failed
     */
    protected void closeS1() throws IOException {
        aUtils.closeS1(aChannel, aProtocol, isRestartRequested());
    }

    /**
     * @return true if the phone shall restart after the service
     */
    protected boolean isRestartRequested() {
        return aContext.isDeviceRestartRequested();
    }

    /**
     * @return the shared steps
     */
    protected S1MTKServiceLogicUtils getUtils() {
        return aUtils;
    }

    /**
     * @return the channel to the phone
     */
    protected GenericChannel getChannel() {
        return aChannel;
    }

    /**
     * @return what the phone's identification read
     */
    protected IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    /**
     * @return the protocol
     */
    protected S1Protocol getProtocol() {
        return aProtocol;
    }

    /**
     * @param pMessage a line for the service's log
     */
    protected void log(String pMessage) {
        aContext.log(pMessage);
    }

    private void sendHoldingBuildProperties(ExecutingServiceConfig pConfig, ServiceFile pFile,
        List<String> pExcludeFiles) throws IOException, SAXException, ParserConfigurationException {
        List<String> vBuildProperties = aUtils.getTagValues(pConfig, pFile, new String[] {"BUILDPROPS"});
        if (!vBuildProperties.isEmpty()) {
            aBuildProperties.put(pFile, vBuildProperties);
        }
        pExcludeFiles.addAll(vBuildProperties);
        aUtils.sendZipFile(aChannel, pConfig, aProtocol, pFile, pExcludeFiles.toArray(new String[0]));
    }
}
