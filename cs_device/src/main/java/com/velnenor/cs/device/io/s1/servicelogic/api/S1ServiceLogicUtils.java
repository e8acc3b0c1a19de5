package com.velnenor.cs.device.io.s1.servicelogic.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtilsFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Channel;
import com.velnenor.cs.device.io.s1.S1Constants;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.rca.api.RCARepresentation;
import com.velnenor.swup.rca.api.RCAService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The steps that the S1 service logics of all platforms share: writing the files of a service to
 * the phone's partitions and TA (trim area), signing through the backend and finishing a run.
 * The service files are those of the FxTool devices (zips of ".sin" software files, written to
 * the partition their name starts with, and ".ta" TA files, tagged by update.xml); reading their
 * tags is shared with {@link FxToolServiceLogicUtils}.
 */
public class S1ServiceLogicUtils {

    /** The TA partition of the units below. */
    private static final int TA_PARTITION_MISC = 2;
    /** Set while a flash is in progress: one byte, 1 or 0. */
    private static final int UNIT_FLASH_IN_PROGRESS = 10100;
    /** The time of the last flash, ISO-8601 text. */
    private static final int UNIT_FLASH_TIMESTAMP = 10021;
    /** The SIM lock data. */
    private static final int UNIT_SIMLOCK = 2010;
    /** The backend's signature of the SIM lock data. */
    private static final int UNIT_SIMLOCK_SIGNATURE = 2011;
    /** The backend's signed remote unlock data. */
    private static final int UNIT_REMOTE_LOCK = 2550;
    /** The entry of a service file that tags its other entries. */
    private static final String UPDATE_XML = "update.xml";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final FxToolServiceLogicUtils aFxToolUtils = FxToolServiceLogicUtilsFactory.getFxToolServiceLogicUtility();
    /** This installation of the client, as the backend's signing knows it. */
    private final String aClientInstallId = UUID.randomUUID().toString();
    /** The channels whose TA partition a caller opened with openTa, so units go there directly. */
    private final Set<GenericChannel> aOpenTa = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Use {@link S1ServiceLogicUtilsFactory}.
     */
    S1ServiceLogicUtils() {
    }

    // Session

    /**
     * Reads the loader's version answer and configures the loader for the start of a service, so
     * that it takes writes.
     *
     * @param pChannel the channel to the phone
     * @param pConfig the service's files and settings
     * @param pProtocol the protocol
     * @param pStart true to start the service session, false to end it
     * @throws IOException if the phone failed
     */
    public void configureLoader(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
        boolean pStart) throws IOException {
        aLogger.info("Loader " + new String(pProtocol.getCachedVersionResponseBytes(pChannel), StandardCharsets.US_ASCII)
            + (pStart ? " starts " : " ends ") + pConfig.getServiceType());
        pProtocol.configure(pChannel, pStart);
    }

    /**
     * Makes each data transfer to the phone carry the most it may.
     *
     * @param pChannel the channel to the phone
     */
    public void useMaxUSBBufferSize(GenericChannel pChannel) {
        pChannel.getSubChannel(S1Channel.class).setBufferSize(S1Constants.MAX_USB_BUFFER_SIZE);
    }

    /**
     * Ends the S1 session.
     *
     * @param pChannel the channel to the phone
     * @param pProtocol the protocol
     * @param pRestart true to restart the phone, false to turn it off
     * @throws IOException if the phone failed
     */
    public void closeS1(GenericChannel pChannel, S1Protocol pProtocol, boolean pRestart) throws IOException {
        pProtocol.shutdown(pChannel, pRestart);
    }

    // Partitions

    /**
     * Writes the entries of a service file, except those excluded, to the partitions their names
     * start with and their TA units to the TA.
     *
     * @param pChannel the channel to the phone
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pExcludeFiles entry names not to write, or null
     * @throws IOException if the file could not be read or the phone failed
     */
    public void sendZipFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
        ServiceFile pFile, String[] pExcludeFiles) throws IOException {
        List<String> vExcluded = pExcludeFiles == null ? List.of() : Arrays.asList(pExcludeFiles);
        sendEntries(pChannel, pProtocol, pFile, vName -> !vExcluded.contains(vName));
    }

    /**
     * Writes the named entries of a service file.
     *
     * @param pChannel the channel to the phone
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pFileNames the entries to write
     * @throws IOException if the file could not be read or the phone failed
     */
    public void sendFilesInZipFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
        ServiceFile pFile, String[] pFileNames) throws IOException {
        sendEntries(pChannel, pProtocol, pFile, Arrays.asList(pFileNames)::contains);
    }

    /**
     * Writes one entry of a service file.
     *
     * @param pChannel the channel to the phone
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pFileName the entry to write
     * @throws IOException if the file could not be read or the phone failed
     */
    public void sendFileInZipFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
        ServiceFile pFile, String pFileName) throws IOException {
        sendFilesInZipFile(pChannel, pConfig, pProtocol, pFile, new String[] {pFileName});
    }

    /**
     * Writes the partition image (the partition table) that update.xml names under the tag.
     *
     * @param pChannel the channel to the phone
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pTag the tag of the image, e.g. "SYSTEMPARTITIONIMAGE"
     * @return the image's entry name
     * @throws IOException if the file could not be read or the phone failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     * @throws ServiceMisconfiguredException if the file has no such image
     */
    public String sendPartitionImage(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
        ServiceFile pFile, String pTag)
        throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        String vImage = getTagged(pConfig, pFile, pTag);
        sendFileInZipFile(pChannel, pConfig, pProtocol, pFile, vImage);
        return vImage;
    }

    /**
     * Writes the software files of the boot delivery that update.xml names under the tag, a zip
     * inside the service file.
     *
     * @param pChannel the channel to the phone
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pTag the tag of the delivery, e.g. "BOOT"
     * @param pVersionResponse the loader's version answer the delivery is for
     * @param pBoot the phone's boot version
     * @param pSecure true if the delivery may only be written to a phone of its IDCODEs
     * @return the delivery's entry name
     * @throws IOException if the file could not be read or the phone failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     * @throws ServiceMisconfiguredException if the file has no such delivery
     */
    public String updateBootDelivery(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
        ServiceFile pFile, String pTag, String pVersionResponse, String pBoot, boolean pSecure)
        throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        String vDelivery = getTagged(pConfig, pFile, pTag);
        aLogger.info("Boot delivery " + vDelivery + " for boot " + pBoot + ", secure " + pSecure + ", loader "
            + pVersionResponse);
        try (ZipFile vZip = new ZipFile(pFile.getFile());
            ZipInputStream vIn = new ZipInputStream(vZip.getInputStream(vZip.getEntry(vDelivery)))) {
            for (ZipEntry vEntry = vIn.getNextEntry(); vEntry != null; vEntry = vIn.getNextEntry()) {
                byte[] vImage = vIn.readAllBytes();
                pProtocol.sendImage(pChannel, getPartition(vEntry.getName()), vImage.length,
                    new ByteArrayInputStream(vImage));
            }
        }
        return vDelivery;
    }

    // TA

    /**
     * Opens a TA partition; the units written until {@link #closeTa} go there.
     *
     * @param pChannel the channel to the phone
     * @param pProtocol the protocol
     * @param pPartition the TA partition
     * @throws IOException if the phone failed
     */
    public void openTa(GenericChannel pChannel, S1Protocol pProtocol, int pPartition) throws IOException {
        pProtocol.openTA(pChannel, pPartition);
        aOpenTa.add(pChannel);
    }

    /**
     * Closes the TA partition opened with {@link #openTa}.
     *
     * @param pChannel the channel to the phone
     * @param pProtocol the protocol
     * @throws IOException if the phone failed
     */
    public void closeTa(GenericChannel pChannel, S1Protocol pProtocol) throws IOException {
        aOpenTa.remove(pChannel);
        pProtocol.closeTA(pChannel);
    }

    /**
     * @param pChannel the channel to the phone
     * @param pProtocol the protocol
     * @param pInProgress true while a flash is in progress
     * @throws IOException if the phone failed
     */
    public void setFlashInProgress(GenericChannel pChannel, S1Protocol pProtocol, boolean pInProgress)
        throws IOException {
        writeUnit(pChannel, pProtocol, UNIT_FLASH_IN_PROGRESS, new byte[] {(byte) (pInProgress ? 1 : 0)});
    }

    /**
     * Records the time of this flash on the phone.
     *
     * @param pChannel the channel to the phone
     * @param pProtocol the protocol
     * @throws IOException if the phone failed
     */
    public void setFlashTimestamp(GenericChannel pChannel, S1Protocol pProtocol) throws IOException {
        writeUnit(pChannel, pProtocol, UNIT_FLASH_TIMESTAMP,
            Instant.now().toString().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Writes the TA units of a TA file, or of each TA file in a zip.
     *
     * @param pChannel the channel to the phone
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the TA file or zip
     * @throws IOException if the file is missing or unreadable or the phone failed
     */
    public void sendTaFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
        ServiceFile pFile) throws IOException {
        if (pFile == null) {
            throw new IOException("The service has no TA file");
        }
        if (pFile.getFile().getName().endsWith(".ta")) {
            writeTaFile(pChannel, pProtocol,
                new String(Files.readAllBytes(pFile.getFile().toPath()), StandardCharsets.US_ASCII));
        } else {
            sendZipFile(pChannel, pConfig, pProtocol, pFile, null);
        }
    }

    /**
     * Writes the TA files that the service has under the keys.
     *
     * @param pChannel the channel to the phone
     * @param pProtocol the protocol
     * @param pConfig the service's files
     * @param pAllRequired true if every key must have a file, false if at least one must
     * @param pFileKeys the keys
     * @throws IOException if files are missing or unreadable or the phone failed
     */
    public void sendTAFiles(GenericChannel pChannel, S1Protocol pProtocol, ExecutingServiceConfig pConfig,
        boolean pAllRequired, FileKey[] pFileKeys) throws IOException {
        int vSent = 0;
        for (FileKey vKey : pFileKeys) {
            ServiceFile vFile = pConfig.getAttribute(ServiceFile.class, vKey);
            if (vFile != null) {
                sendTaFile(pChannel, pConfig, pProtocol, vFile);
                vSent++;
            } else if (pAllRequired) {
                throw new IOException("The service has no " + vKey + " file");
            }
        }
        if (vSent == 0) {
            throw new IOException("The service has none of " + Arrays.toString(pFileKeys));
        }
    }

    // update.xml

    /**
     * @param pConfig the service's files
     * @param pFile the service file
     * @param pTags the tags
     * @return the entry names that update.xml tags with any of the tags
     * @throws IOException if the file could not be read
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    public List<String> getTagValues(ExecutingServiceConfig pConfig, ServiceFile pFile, String[] pTags)
        throws IOException, SAXException, ParserConfigurationException {
        return aFxToolUtils.getTagValues(pConfig, pFile, pTags);
    }

    /**
     * @param pConfig the service's files
     * @param pFile the service file
     * @return the choices update.xml lists, each shown text with its entry name, in file order
     * @throws IOException if the file could not be read
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    public Map<String, String> getMultiSelectValues(ExecutingServiceConfig pConfig, ServiceFile pFile)
        throws IOException, SAXException, ParserConfigurationException {
        return aFxToolUtils.getMultiSelectValues(pConfig, pFile);
    }

    /**
     * @param pSimlockReusable true if the phone's SIM lock can be used again
     * @param pConfig the service's files
     * @return true if the service's FSP holds SIM lock data that the phone cannot use without
     *         activation
     * @throws IOException if the file could not be read
     */
    public boolean isActivationRequired(boolean pSimlockReusable, ExecutingServiceConfig pConfig)
        throws IOException {
        return aFxToolUtils.isActivationRequired(pSimlockReusable, pConfig);
    }

    /**
     * @param pActivationRequired true if the phone still needs activation
     * @param pActivationPerformed true if the phone was activated
     * @return the successful result of a customization
     */
    public ServiceResult getCustomizeResult(boolean pActivationRequired, boolean pActivationPerformed) {
        return aFxToolUtils.getCustomizeResult(pActivationRequired, pActivationPerformed);
    }

    // Signing

    /**
     * Invalidates the phone's SIM lock signature, so the SIM lock written next must be signed.
     *
     * @param pChannel the channel to the phone
     * @param pProtocol the protocol
     * @throws TamperSimlockException if the phone failed
     */
    public void tamperSimlockData(GenericChannel pChannel, S1Protocol pProtocol) throws TamperSimlockException {
        try {
            writeUnit(pChannel, pProtocol, UNIT_SIMLOCK_SIGNATURE, new byte[0]);
        } catch (IOException pEx) {
            throw new TamperSimlockException("Could not tamper the SIM lock data", pEx);
        }
    }

    /**
     * Has the backend sign the phone's SIM lock data and writes the signature.
     *
     * @param pChannel the channel to the phone
     * @param pContext the run, with the backend
     * @param pConfig the service's settings
     * @param pProtocol the protocol
     * @param pImei the phone's IMEI
     * @throws SignSimlockException if the data could not be read, signed or written
     */
    public void signSimlock(GenericChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pConfig,
        S1Protocol pProtocol, String pImei) throws SignSimlockException {
        try {
            byte[] vData;
            boolean vOpen = !aOpenTa.contains(pChannel);
            if (vOpen) {
                pProtocol.openTA(pChannel, TA_PARTITION_MISC);
            }
            try {
                vData = pProtocol.readTA(pChannel, UNIT_SIMLOCK);
            } finally {
                if (vOpen) {
                    pProtocol.closeTA(pChannel);
                }
            }
            SecsUnit[] vSigned = backend(pContext).simlockSignature(getAccessToken(pContext, "sign the SIM lock"),
                aClientInstallId, pImei, new SecsUnit[] {new SecsUnit("SIMLOCK", vData)}).getSecsUnits();
            writeUnit(pChannel, pProtocol, UNIT_SIMLOCK_SIGNATURE, vSigned[0].getUnitData());
        } catch (Exception pEx) {
            throw new SignSimlockException("Could not sign the SIM lock of " + pImei, pEx);
        }
    }

    /**
     * Has the backend sign the phone's remote unlock and writes it.
     *
     * @param pChannel the channel to the phone
     * @param pContext the run, with the backend
     * @param pConfig the service's settings
     * @param pProtocol the protocol
     * @param pRed true for a RED (development) phone, whose unlock turns production mode off
     * @param pImei the phone's IMEI
     * @param pVersionResponse the loader's version answer, which the unlock is bound to
     * @throws SignRemoteLockException if the unlock could not be signed or written
     */
    public void signRemoteLock(GenericChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pConfig,
        S1Protocol pProtocol, boolean pRed, String pImei, byte[] pVersionResponse) throws SignRemoteLockException {
        try {
            byte[] vUnlock = backend(pContext).signedRemoteUnlock(getAccessToken(pContext, "sign the remote lock"),
                aClientInstallId, pImei, pRed ? ProdModeType.DISABLE : ProdModeType.ENABLE, pVersionResponse)
                .getUnlockData();
            writeUnit(pChannel, pProtocol, UNIT_REMOTE_LOCK, vUnlock);
        } catch (Exception pEx) {
            throw new SignRemoteLockException("Could not sign the remote lock of " + pImei, pEx);
        }
    }

    // RCA

    /**
     * Hands the phone's diagnostics (its IMEI and loader version answer) to the RCA service,
     * which sends them when it can. Those of a RED (development) phone are not handed over.
     *
     * @param pContext the run
     * @param pChannel the channel to the phone
     * @param pProtocol the protocol
     * @param pRed true for a RED phone
     * @param pIgnoreFailures true to only log a failure
     * @throws IOException if the phone could not be read and failures are not ignored
     */
    public void storeRCADiagnostics(ExecutingContext pContext, GenericChannel pChannel, S1Protocol pProtocol,
        boolean pRed, boolean pIgnoreFailures) throws IOException {
        RCAService vService = LookupServices.getService(S1ServiceLogicUtils.class, RCAService.class);
        if (pRed || vService == null) {
            return;
        }
        try {
            RCARepresentation vRepresentation = FxToolServiceLogicUtils.newRCARepresentation();
            vRepresentation.getSystemInfoRepresentation().setPhoneId(pContext.getIdentficationResult().getIMEI());
            vRepresentation.setMiscTaData(pProtocol.getCachedVersionResponseBytes(pChannel));
            vService.sendRCAData(vRepresentation);
        } catch (IOException | RuntimeException pEx) {
            if (!pIgnoreFailures) {
                throw pEx;
            }
            aLogger.debug("Suppressing exception during RCA handling: " + pEx.getMessage());
        }
    }

    // Helpers

    private String getTagged(ExecutingServiceConfig pConfig, ServiceFile pFile, String pTag)
        throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        List<String> vTagged = getTagValues(pConfig, pFile, new String[] {pTag});
        if (vTagged.isEmpty()) {
            throw new ServiceMisconfiguredException("The service's " + pFile + " has no " + pTag);
        }
        return vTagged.get(0);
    }

    private void sendEntries(GenericChannel pChannel, S1Protocol pProtocol, ServiceFile pFile,
        Predicate<String> pWanted) throws IOException {
        if (pFile == null) {
            throw new IOException("The service lacks a file");
        }
        try (ZipFile vZip = new ZipFile(pFile.getFile())) {
            Enumeration<? extends ZipEntry> vEntries = vZip.entries();
            while (vEntries.hasMoreElements()) {
                ZipEntry vEntry = vEntries.nextElement();
                String vName = vEntry.getName();
                if (vEntry.isDirectory() || UPDATE_XML.equals(vName) || !pWanted.test(vName)) {
                    continue;
                }
                try (InputStream vIn = vZip.getInputStream(vEntry)) {
                    if (vName.endsWith(".ta")) {
                        writeTaFile(pChannel, pProtocol, new String(vIn.readAllBytes(), StandardCharsets.US_ASCII));
                    } else {
                        pProtocol.sendImage(pChannel, getPartition(vName), vEntry.getSize(), vIn);
                    }
                }
            }
        }
    }

    /** The partition a software file goes to: its name up to the first "_" or ".". */
    private static String getPartition(String pFileName) {
        return pFileName.split("[_.]")[0];
    }

    /**
     * Writes a TA file: text, its first value the TA partition, then one unit a line, "unit size
     * byte...", all hexadecimal; "//" starts a comment.
     */
    private static void writeTaFile(GenericChannel pChannel, S1Protocol pProtocol, String pTaFile)
        throws IOException {
        List<String> vLines = new ArrayList<>();
        for (String vLine : pTaFile.split("\\R")) {
            String vContent = vLine.replaceAll("//.*", "").trim();
            if (!vContent.isEmpty()) {
                vLines.add(vContent);
            }
        }
        if (vLines.isEmpty()) {
            throw new IOException("Empty TA file");
        }
        pProtocol.openTA(pChannel, Integer.parseInt(vLines.get(0), 16));
        try {
            for (String vLine : vLines.subList(1, vLines.size())) {
                String[] vHex = vLine.split("\\s+");
                byte[] vData = new byte[Integer.parseInt(vHex[1], 16)];
                if (vHex.length != vData.length + 2) {
                    throw new IOException("TA unit " + vHex[0] + " has not " + vData.length + " bytes");
                }
                for (int i = 0; i < vData.length; i++) {
                    vData[i] = (byte) Integer.parseInt(vHex[i + 2], 16);
                }
                pProtocol.writeTA(pChannel, Integer.parseInt(vHex[0], 16), vData);
            }
        } finally {
            pProtocol.closeTA(pChannel);
        }
    }

    /** Writes a unit of the misc TA partition, opening it unless a caller has. */
    private void writeUnit(GenericChannel pChannel, S1Protocol pProtocol, int pUnit, byte[] pData)
        throws IOException {
        if (aOpenTa.contains(pChannel)) {
            pProtocol.writeTA(pChannel, pUnit, pData);
            return;
        }
        pProtocol.openTA(pChannel, TA_PARTITION_MISC);
        try {
            pProtocol.writeTA(pChannel, pUnit, pData);
        } finally {
            pProtocol.closeTA(pChannel);
        }
    }

    private static CommunicationManager backend(ExecutingContext pContext) throws IOException {
        if (pContext.getCommunicationManager() == null) {
            throw new IOException("No backend to sign with");
        }
        return pContext.getCommunicationManager();
    }

    /**
     * An access token of the backend for signing, issued for the one-time password of the user's
     * security key.
     */
    private String getAccessToken(ExecutingContext pContext, String pPurpose) throws Exception {
        String vPassword = pContext.readSecurityKeyPassword("Touch your security key to " + pPurpose + ".");
        return backend(pContext).getAccessToken(vPassword, aClientInstallId);
    }
}
