package com.velnenor.cs.device.io.fxtool.servicelogic.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolConstants;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.FrameworkUtil;
import org.xml.sax.SAXException;

/**
 * The steps and whole runs that the service logics of the FxTool platforms with A/B slots share.
 * A platform's base class passes its file to partition mapper and its command that makes slot a
 * active; its service logics combine the steps, or run one of the whole runs (update, refurbish,
 * TA writes, signing). Each step works on the context that {@link #initService} took.
 */
public abstract class FxToolServiceLogic extends GenericESSServiceLogic {

    /** Set to 1 to show the service menu at the next start. */
    protected static final int UNIT_SERVICE_MENU = 2231;
    /** Set to 1 to wipe the eSIM profiles at the next start. */
    protected static final int UNIT_WIPE_ESIM = 2232;
    /** Set to 1 to run the advanced calibration at the next start. */
    protected static final int UNIT_ADVANCED_CALIBRATION = 2233;
    /** Set to 1 while the device is in repair mode. */
    protected static final int UNIT_REPAIR_MODE = 2234;
    /** The water level adjustment angle; empty when reset. */
    protected static final int UNIT_WATER_LEVEL_ANGLE = 2235;
    /** The SIM lock retry counters; zero when reset. */
    protected static final int UNIT_LOCK_COUNTERS = 2236;
    /** Set to 1 to write the calibration data at the next start. */
    protected static final int UNIT_WRITE_CALIBRATION = 2237;
    /** The device's serial number. */
    protected static final int UNIT_SERIAL_NUMBER = 2238;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final FxToolProtocol aProtocol;
    private final FxToolServiceLogicUtils aUtils;
    private final FileToPartitionMapper aMapper;
    private final String aActiveSlotCommand;
    private final List<String> aAppSwBuildProperties = new ArrayList<>();
    private final List<String> aFSPBuildProperties = new ArrayList<>();
    private ExecutingContext aContext;
    private FxToolChannel aChannel;
    private IdentificationResult aIdentificationResult;

    /**
     * @param pProtocol the protocol
     * @param pUtils the utility
     * @param pMapper the platform's partition of a file name
     * @param pActiveSlotCommand the platform's command that makes slot a active
     */
    protected FxToolServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pUtils,
        FileToPartitionMapper pMapper, String pActiveSlotCommand) {
        aProtocol = pProtocol;
        aUtils = pUtils;
        aMapper = pMapper;
        aActiveSlotCommand = pActiveSlotCommand;
    }

    /**
     * Looks the protocol up in the OSGi registry through the bundle of the concrete class.
     *
     * @param pMapper the platform's partition of a file name
     * @param pActiveSlotCommand the platform's command that makes slot a active
     */
    protected FxToolServiceLogic(FileToPartitionMapper pMapper, String pActiveSlotCommand) {
        aProtocol = new ProtocolServiceUtility(FrameworkUtil.getBundle(getClass()).getBundleContext())
            .getProtocolService(FxToolConstants.PROTOCOL_FXTOOL, FxToolProtocol.class);
        aUtils = FxToolServiceLogicUtilsFactory.getFxToolServiceLogicUtility();
        aMapper = pMapper;
        aActiveSlotCommand = pActiveSlotCommand;
    }

    // Steps

    /**
     * Takes the context of the run; every other step works on it.
     *
     * @param pContext the context of the run
     */
    protected void initService(ExecutingContext pContext) {
        aContext = pContext;
        aChannel = pContext.getChannel().getSubChannel(FxToolChannel.class);
        aIdentificationResult = pContext.getIdentficationResult();
    }

    /**
     * Takes the context of the run, stores the diagnostics and marks the flash in progress.
     *
     * @param pContext the context of the run
     * @param pSetFlashInProgress true to mark the flash in progress until finalizeService
     * @param pSendDiagnostics true to store the device's diagnostics first
     * @throws IOException if the device failed
     */
    protected void initService(ExecutingContext pContext, boolean pSetFlashInProgress, boolean pSendDiagnostics)
        throws IOException {
        initService(pContext);
        log("Preparing service...");
        if (pSendDiagnostics) {
            storeRCADiagnosticsFailSafe();
        }
        if (pSetFlashInProgress) {
            aUtils.setFlashInProgress(aChannel, aProtocol, true);
        }
        log("...service successfully prepared.");
    }

    /**
     * Stores the device's diagnostics; a failure is only logged.
     */
    protected void storeRCADiagnosticsFailSafe() {
        try {
            aUtils.storeRCADiagnostics(aContext, aChannel, aProtocol);
        } catch (Exception pEx) {
            aLogger.debug("Suppressing exception during RCA handling: " + pEx.getMessage());
        }
    }

    /**
     * @param pConfig the service's files
     * @return the name of the partition image written, if the APP_SW has one
     * @throws IOException if a file could not be read or the device failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    protected Optional<String> sendPartitionImage(ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException {
        return aUtils.sendPartitionImages(aChannel, pConfig, aProtocol, file(pConfig, FileKey.APP_SW),
            "SYSTEMPARTITIONIMAGE", Map.of());
    }

    /**
     * @param pConfig the service's files
     * @param pAvailablePartitions the device's partitions
     * @param pMapper the platform's partition of a file name
     * @return the name of the boot delivery written, if the APP_SW has one
     * @throws IOException if a file could not be read or the device failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    protected Optional<String> updateBoot(ExecutingServiceConfig pConfig, List<String> pAvailablePartitions,
        FileToPartitionMapper pMapper) throws IOException, SAXException, ParserConfigurationException {
        return aUtils.updateBootDelivery(aChannel, pConfig, aProtocol, file(pConfig, FileKey.APP_SW), "BOOT",
            aIdentificationResult.getBoot(), aProtocol.getSystemInfo(aChannel, false) + aProtocol.getBootInfo(aChannel),
            true, pAvailablePartitions, pMapper, Map.of(), null);
    }

    /**
     * Writes the APP_SW; its build properties are held back for {@link #sendBuildProperties}.
     *
     * @param pConfig the service's files
     * @param pExcludeFiles entries not to write; the held back ones are added
     * @param pAvailablePartitions the device's partitions
     * @param pMapper the platform's partition of a file name
     * @throws IOException if a file could not be read or the device failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    protected void sendAppSw(ExecutingServiceConfig pConfig, List<String> pExcludeFiles,
        List<String> pAvailablePartitions, FileToPartitionMapper pMapper)
        throws IOException, SAXException, ParserConfigurationException {
        send(pConfig, FileKey.APP_SW, pExcludeFiles, aAppSwBuildProperties, pAvailablePartitions, pMapper);
    }

    /**
     * Writes the FSP; its build properties are held back for {@link #sendBuildProperties}.
     *
     * @param pConfig the service's files
     * @param pExcludeFiles entries not to write; the held back ones are added
     * @param pCustomizeSimlock true to write its SIM lock when the device needs activation
     *            (the old one is tampered first), else its SIM lock is held back
     * @param pAvailablePartitions the device's partitions
     * @param pMapper the platform's partition of a file name
     * @return true if the device needs activation afterwards
     * @throws IOException if a file could not be read or the device failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     * @throws TamperSimlockException if the old SIM lock could not be tampered
     */
    protected boolean sendFSP(ExecutingServiceConfig pConfig, List<String> pExcludeFiles, boolean pCustomizeSimlock,
        List<String> pAvailablePartitions, FileToPartitionMapper pMapper)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException {
        boolean vActivationRequired = pCustomizeSimlock
            && aUtils.isActivationRequired(isSimlockReusable(), pConfig);
        if (vActivationRequired) {
            aUtils.tamperSimlockData(aChannel, aProtocol);
        } else if (pCustomizeSimlock) {
            pExcludeFiles.addAll(aUtils.getTagValues(pConfig, file(pConfig, FileKey.FSP), "SIMLOCK"));
        }
        send(pConfig, FileKey.FSP, pExcludeFiles, aFSPBuildProperties, pAvailablePartitions, pMapper);
        return vActivationRequired;
    }

    /**
     * Writes the E-label, if the service has one.
     *
     * @param pConfig the service's files
     * @param pAvailablePartitions the device's partitions
     * @throws IOException if the file could not be read or the device failed
     */
    protected void sendELabel(ExecutingServiceConfig pConfig, List<String> pAvailablePartitions) throws IOException {
        sendOptional(pConfig, FileKey.E_LABEL, pAvailablePartitions);
    }

    /**
     * Writes the memory stick content, if the service has one.
     *
     * @param pConfig the service's files
     * @param pAvailablePartitions the device's partitions
     * @throws IOException if the file could not be read or the device failed
     */
    protected void sendMSCDF(ExecutingServiceConfig pConfig, List<String> pAvailablePartitions) throws IOException {
        sendOptional(pConfig, FileKey.MS_CDF, pAvailablePartitions);
    }

    /**
     * Writes the customization's color.
     *
     * @param pConfig the service's files
     * @param pAvailablePartitions the device's partitions
     * @throws IOException if the file could not be read or the device failed
     */
    protected void sendColor(ExecutingServiceConfig pConfig, List<String> pAvailablePartitions) throws IOException {
        sendOptional(pConfig, FileKey.COLOR, pAvailablePartitions);
    }

    /**
     * Writes the customization's customer id.
     *
     * @param pConfig the service's files
     * @param pAvailablePartitions the device's partitions
     * @throws IOException if the file could not be read or the device failed
     */
    protected void sendCustomerId(ExecutingServiceConfig pConfig, List<String> pAvailablePartitions)
        throws IOException {
        sendOptional(pConfig, FileKey.CUSTOMER_ID, pAvailablePartitions);
    }

    /**
     * Writes the customization's SIM lock; unless the device's SIM lock is reusable, the old one
     * is tampered first and the device needs activation.
     *
     * @param pConfig the service's files
     * @param pAvailablePartitions the device's partitions
     * @return true if the device needs activation afterwards
     * @throws IOException if the file could not be read or the device failed
     * @throws TamperSimlockException if the old SIM lock could not be tampered
     */
    protected boolean sendSimLock(ExecutingServiceConfig pConfig, List<String> pAvailablePartitions)
        throws IOException, TamperSimlockException {
        boolean vActivationRequired = !isSimlockReusable();
        if (vActivationRequired) {
            aUtils.tamperSimlockData(aChannel, aProtocol);
        }
        sendOptional(pConfig, FileKey.SIM_LOCK, pAvailablePartitions);
        return vActivationRequired;
    }

    /**
     * Writes the build properties that sendAppSw and sendFSP held back.
     *
     * @param pConfig the service's files
     * @param pAvailablePartitions the device's partitions
     * @throws IOException if a file could not be read or the device failed
     */
    protected void sendBuildProperties(ExecutingServiceConfig pConfig, List<String> pAvailablePartitions)
        throws IOException {
        if (!aAppSwBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, pConfig, aProtocol, file(pConfig, FileKey.APP_SW),
                aAppSwBuildProperties.toArray(new String[0]), pAvailablePartitions, Map.of());
        }
        if (!aFSPBuildProperties.isEmpty()) {
            aUtils.sendFilesInZipFile(aChannel, pConfig, aProtocol, file(pConfig, FileKey.FSP),
                aFSPBuildProperties.toArray(new String[0]), pAvailablePartitions, Map.of());
        }
    }

    /**
     * @param pConfig the service's files
     * @throws IOException if the file is missing or the device failed
     */
    protected void sendAgedBatteryReset(ExecutingServiceConfig pConfig) throws IOException {
        aUtils.sendTaFile(aChannel, pConfig, aProtocol, file(pConfig, FileKey.AGED_BATTERY_RESET));
    }

    /**
     * @param pConfig the service's files
     * @throws IOException if the device failed
     */
    protected void sendAdvancedCalibration(ExecutingServiceConfig pConfig) throws IOException {
        aUtils.setTaUnit(aChannel, aProtocol, UNIT_ADVANCED_CALIBRATION, new byte[] {1});
    }

    /**
     * @throws IOException if the device failed
     */
    protected void disableAdvancedCalibration() throws IOException {
        aUtils.setTaUnit(aChannel, aProtocol, UNIT_ADVANCED_CALIBRATION, new byte[] {0});
    }

    /**
     * @throws IOException if the device failed
     */
    protected void disableServiceMenu() throws IOException {
        aUtils.setTaUnit(aChannel, aProtocol, UNIT_SERVICE_MENU, new byte[] {0});
    }

    /**
     * Makes the device wipe its eSIM profiles at the next start.
     *
     * @throws IOException if the device failed
     */
    protected void sendWipeESIM() throws IOException {
        aUtils.setTaUnit(aChannel, aProtocol, UNIT_WIPE_ESIM, new byte[] {1});
    }

    /**
     * @throws IOException if the device failed
     */
    protected void setActivePartionA() throws IOException {
        aUtils.setActivePartition(aChannel, aProtocol, aActiveSlotCommand);
    }

    /**
     * Writes the held back build properties, ends the flash and synchronizes.
     *
     * @param pConfig the service's files
     * @param pAvailablePartitions the device's partitions
     * @param pShutdown true to power the device off
     * @throws IOException if a file could not be read or the device failed
     */
    protected void finalizeService(ExecutingServiceConfig pConfig, List<String> pAvailablePartitions,
        boolean pShutdown) throws IOException {
        log("Finalizing service. Please allow up to 10 minutes for this step...");
        sendBuildProperties(pConfig, pAvailablePartitions);
        aUtils.setFlashTimestamp(aChannel, aProtocol);
        aUtils.setFlashInProgress(aChannel, aProtocol, false);
        aUtils.synch(aChannel, aProtocol);
        if (pShutdown) {
            aUtils.shutdown(aChannel, aProtocol);
        }
        log("...successfully finalized.");
    }

    /**
     * @throws IOException if the device failed
     */
    protected void shutDown() throws IOException {
        aUtils.shutdown(aChannel, aProtocol);
    }

    /**
     * @param pConfig the service's settings
     */
    protected void setLoaderLogs(ExecutingServiceConfig pConfig) {
        aUtils.setLoaderLogs(pConfig, aChannel);
    }

    /**
     * @param pMessage a line for the service's log
     */
    protected void log(String pMessage) {
        aContext.log(pMessage);
    }

    /**
     * @return the utility
     */
    protected FxToolServiceLogicUtils getUtils() {
        return aUtils;
    }

    /**
     * @return the channel to the device
     */
    protected FxToolChannel getChannel() {
        return aChannel;
    }

    /**
     * @return the protocol
     */
    protected FxToolProtocol getProtocol() {
        return aProtocol;
    }

    /**
     * @return what the device's identification read
     */
    protected IdentificationResult getIdentifiers() {
        return aIdentificationResult;
    }

    // Whole runs

    /**
     * Writes the software: APP_SW, FSP and E-label, all but the user's content (NOERASE) unless it
     * is erased, never the SIM lock, carrier or ADB reset; then makes slot a active.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @param pContentErase true to write the user's content too
     * @return the result
     * @throws Exception if the run failed
     */
    protected ServiceResult runUpdate(ExecutingContext pContext, ExecutingServiceConfig pConfig,
        boolean pContentErase) throws Exception {
        try {
            initService(pContext, true, false);
            List<String> vAppSwExcludes = new ArrayList<>();
            List<String> vFspExcludes = new ArrayList<>(
                aUtils.getTagValues(pConfig, file(pConfig, FileKey.FSP), "SIMLOCK", "CARRIER", "RESETNONSECUREADB"));
            if (!pContentErase) {
                vAppSwExcludes.addAll(aUtils.getTagValues(pConfig, file(pConfig, FileKey.APP_SW), "NOERASE"));
                vFspExcludes.addAll(aUtils.getTagValues(pConfig, file(pConfig, FileKey.FSP), "NOERASE"));
            }
            List<String> vPartitions = sendSoftware(pConfig, vAppSwExcludes, vFspExcludes);
            log("...data sent successfully.");
            setActivePartionA();
            finalizeService(pConfig, vPartitions, true);
            return new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            setLoaderLogs(pConfig);
        }
    }

    /**
     * Writes all software but the SIM lock, carrier and ADB reset, the memory stick content and
     * the E-label, after storing the diagnostics.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @param pServiceType the type the result is reported as
     * @return the result, telling whether the device needs activation
     * @throws IOException if a file could not be read or the device failed
     * @throws SAXException if an update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    protected ServiceResult runRefurbish(ExecutingContext pContext, ExecutingServiceConfig pConfig,
        ServiceType pServiceType) throws IOException, SAXException, ParserConfigurationException {
        try {
            initService(pContext, false, true);
            return refurbish(pConfig, pServiceType);
        } finally {
            setLoaderLogs(pConfig);
        }
    }

    /**
     * Unlocks the theft protection through the backend, then refurbishes.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @return the result, telling whether the device needs activation
     * @throws IOException if a file could not be read or the device failed
     * @throws SAXException if an update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     * @throws SignRemoteLockException if the unlock could not be signed
     */
    protected ServiceResult runRefurbishTPU(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, SignRemoteLockException {
        try {
            initService(pContext, false, true);
            signRemoteLock(pContext, pConfig);
            return refurbish(pConfig, ServiceType.REFURBISH_TPU);
        } finally {
            setLoaderLogs(pConfig);
        }
    }

    /**
     * Writes the software of the embedded test software (ETS), all but the SIM lock, carrier and
     * ADB reset; the on-line variant unlocks the theft protection through the backend first.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @param pOnline true for the on-line variant
     * @return the result
     * @throws Exception if the run failed
     */
    protected ServiceResult runEmbeddedTestSoftware(ExecutingContext pContext, ExecutingServiceConfig pConfig,
        boolean pOnline) throws Exception {
        try {
            initService(pContext, false, false);
            if (pOnline) {
                signRemoteLock(pContext, pConfig);
            }
            List<String> vPartitions = sendSoftware(pConfig, new ArrayList<>(), new ArrayList<>(
                aUtils.getTagValues(pConfig, file(pConfig, FileKey.FSP), "SIMLOCK", "CARRIER", "RESETNONSECUREADB")));
            log("...data sent successfully.");
            setActivePartionA();
            sendBuildProperties(pConfig, vPartitions);
            aUtils.synch(aChannel, aProtocol);
            return aUtils.tryShutdownAndGetResult(aChannel, aProtocol, new ServiceResult(ServiceResultType.SUCCESSFUL));
        } finally {
            setLoaderLogs(pConfig);
        }
    }

    /**
     * Writes the service's TA files under the keys that it has.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @param pFileKeys the keys, of which the service has at least one
     * @return the result
     * @throws Exception if the run failed
     */
    protected ServiceResult runTaFiles(ExecutingContext pContext, ExecutingServiceConfig pConfig,
        FileKey... pFileKeys) throws Exception {
        return runOnTa(pContext, pConfig, () -> aUtils.sendTAFiles(aChannel, aProtocol, pConfig, false, pFileKeys));
    }

    /**
     * Writes one TA unit.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @param pUnit the unit
     * @param pData its data
     * @return the result
     * @throws Exception if the run failed
     */
    protected ServiceResult runTaUnit(ExecutingContext pContext, ExecutingServiceConfig pConfig, int pUnit,
        byte[] pData) throws Exception {
        return runOnTa(pContext, pConfig, () -> aUtils.setTaUnit(aChannel, aProtocol, pUnit, pData));
    }

    /**
     * Writes the sales item's product code (SPC).
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @return the result
     * @throws Exception if the run failed
     */
    protected ServiceResult runWriteSpc(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runOnTa(pContext, pConfig, () -> aUtils.setSpc(aChannel, aProtocol, pConfig.getSpc()));
    }

    /**
     * Writes the serial number the user enters.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @return the result
     * @throws Exception if the run failed
     */
    protected ServiceResult runSerialNumberUpdate(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws Exception {
        String vSerial = pContext.getTextInput("Serial number", "Enter the serial number of the device.", "");
        return runTaUnit(pContext, pConfig, UNIT_SERIAL_NUMBER, vSerial.trim().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Writes the color the user picks from the service's colors.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @return the result, cancelled if the user picked none
     * @throws Exception if the run failed
     */
    protected ServiceResult runSetHWColorId(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws Exception {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            ServiceFile vFile = file(pConfig, FileKey.SET_HW_COLOR_ID);
            Map<String, String> vColors = aUtils.getMultiSelectValues(pConfig, vFile);
            String vColor = pContext.makeSelection("Please select color of the connected device.",
                new ArrayList<>(vColors.keySet()), null);
            if (vColor == null) {
                vResult = new ServiceResult(ServiceResultType.USER_CANCELED);
            } else {
                aUtils.sendFileInZipFile(aChannel, pConfig, aProtocol, vFile, vColors.get(vColor), Map.of());
                vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            }
        } finally {
            vResult = aUtils.tryShutdownAndGetResult(aChannel, aProtocol, vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    /**
     * Unlocks the theft protection through the backend.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @return the result
     * @throws Exception if the run failed
     */
    protected ServiceResult runTheftProtectionUnlock(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws Exception {
        return runOnTa(pContext, pConfig, () -> signRemoteLock(pContext, pConfig));
    }

    /**
     * Sends the device's diagnostics to the backend now.
     *
     * @param pContext the context of the run
     * @param pConfig the service's files
     * @return the result, failed if there is no RCA service
     * @throws Exception if the run failed
     */
    protected ServiceResult runUploadRCAData(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws Exception {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            FxToolServiceLogicUtils.RCAResult vSent = aUtils.storeRCADiagnosticsSynchronous(pContext, aChannel, aProtocol);
            log("...diagnostics " + vSent);
            vResult = new ServiceResult(vSent == FxToolServiceLogicUtils.RCAResult.SENT ? ServiceResultType.SUCCESSFUL
                : ServiceResultType.SERVICE_FAILED);
        } finally {
            vResult = aUtils.tryShutdownAndGetResult(aChannel, aProtocol, vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    // Helpers

    /** A step of a run on the TA. */
    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step between initService and a shutdown; a failed shutdown fails the run. */
    private ServiceResult runOnTa(ExecutingContext pContext, ExecutingServiceConfig pConfig, Step pStep)
        throws Exception {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            pStep.run();
            log("...data sent successfully.");
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            vResult = aUtils.tryShutdownAndGetResult(aChannel, aProtocol, vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    private ServiceResult refurbish(ExecutingServiceConfig pConfig, ServiceType pServiceType)
        throws IOException, SAXException, ParserConfigurationException {
        aUtils.setFlashInProgress(aChannel, aProtocol, true);
        List<String> vPartitions = sendSoftware(pConfig, new ArrayList<>(), new ArrayList<>(
            aUtils.getTagValues(pConfig, file(pConfig, FileKey.FSP), "SIMLOCK", "CARRIER", "RESETNONSECUREADB")));
        sendMSCDF(pConfig, vPartitions);
        log("...data sent successfully.");
        setActivePartionA();
        finalizeService(pConfig, vPartitions, true);
        return aUtils.getServiceTypeResult("false".equalsIgnoreCase(aIdentificationResult.getIdentifier("Activated")),
            false, pServiceType);
    }

    /** Writes partition image, boot delivery, APP_SW, FSP and E-label; gives the partitions. */
    private List<String> sendSoftware(ExecutingServiceConfig pConfig, List<String> pAppSwExcludes,
        List<String> pFspExcludes) throws IOException, SAXException, ParserConfigurationException {
        log("Sending data to the device...");
        sendPartitionImage(pConfig).ifPresent(pAppSwExcludes::add);
        List<String> vPartitions = aProtocol.getPartitionInfoData(aChannel);
        updateBoot(pConfig, vPartitions, aMapper).ifPresent(pAppSwExcludes::add);
        sendAppSw(pConfig, pAppSwExcludes, vPartitions, aMapper);
        send(pConfig, FileKey.FSP, pFspExcludes, aFSPBuildProperties, vPartitions, aMapper);
        sendELabel(pConfig, vPartitions);
        return vPartitions;
    }

    private void signRemoteLock(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SignRemoteLockException {
        log("Theft Protection Unlock ongoing...");
        boolean vDefaultSecurityOn = aProtocol.getDefaultSecurity(aChannel).map("ON"::equalsIgnoreCase).orElse(false);
        aUtils.signRemoteLock(aChannel, pContext, pConfig, aProtocol, vDefaultSecurityOn,
            aIdentificationResult.getIMEI(), aProtocol.getSystemInfoBytes(aChannel));
    }

    private void send(ExecutingServiceConfig pConfig, FileKey pKey, List<String> pExcludeFiles,
        List<String> pBuildProperties, List<String> pAvailablePartitions, FileToPartitionMapper pMapper)
        throws IOException, SAXException, ParserConfigurationException {
        ServiceFile vFile = file(pConfig, pKey);
        pBuildProperties.addAll(aUtils.getTagValues(pConfig, vFile, "BUILDPROPS"));
        pExcludeFiles.addAll(pBuildProperties);
        pExcludeFiles.addAll(aUtils.getTagValues(pConfig, vFile, "FACTORY_ONLY"));
        aUtils.sendZipFile(aChannel, pConfig, aProtocol, vFile, pExcludeFiles.toArray(new String[0]), false,
            pAvailablePartitions, pMapper, Map.of(), null);
    }

    private void sendOptional(ExecutingServiceConfig pConfig, FileKey pKey, List<String> pAvailablePartitions)
        throws IOException {
        ServiceFile vFile = file(pConfig, pKey);
        if (vFile != null) {
            aUtils.sendZipFile(aChannel, pConfig, aProtocol, vFile, null, false, pAvailablePartitions, aMapper,
                Map.of(), null);
        }
    }

    private boolean isSimlockReusable() {
        return "true".equalsIgnoreCase(aIdentificationResult.getIdentifier("SIMLockReusable"));
    }

    private static ServiceFile file(ExecutingServiceConfig pConfig, FileKey pKey) {
        return pConfig.getAttribute(ServiceFile.class, pKey);
    }
}
