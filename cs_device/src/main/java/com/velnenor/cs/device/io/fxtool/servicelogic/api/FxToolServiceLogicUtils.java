package com.velnenor.cs.device.io.fxtool.servicelogic.api;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.BootIdentifier;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.SystemIdentifier;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.rca.api.RCAContext;
import com.velnenor.swup.rca.api.RCARepresentation;
import com.velnenor.swup.rca.api.RCAService;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;
import com.velnenor.swup.rca.api.xml.ClientInfoRepresentation;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The steps that the FxTool service logics of all platforms share: writing the files of a
 * service to the device's partitions, writing TA (trim area) units, signing through the backend
 * and finishing a run. A service file is a zip of software files (".sin", written to the
 * partition its name tells) and TA files (".ta"); its update.xml tags entries, e.g.
 * {@code <NOERASE>userdata.sin</NOERASE>}. A TA file is text: its first value the TA partition,
 * then one unit a line, "unit size byte...", all hexadecimal; "//" starts a comment.
 */
public class FxToolServiceLogicUtils {

    /**
     * What became of a service's diagnostics for root cause analysis (RCA).
     */
    public enum RCAResult {
        /** Sent to the backend. */
        SENT,
        /** Handed to the RCA service, which sends them when it can. */
        QUEUED,
        /** Not sent: there is no RCA service. */
        NOT_SENT
    }

    /** The TA partition of the units below. */
    static final int TA_PARTITION_MISC = 2;
    /** Set while a flash is in progress: one byte, 1 or 0. */
    static final int UNIT_FLASH_IN_PROGRESS = 10100;
    /** The time of the last flash, ISO-8601 text. */
    static final int UNIT_FLASH_TIMESTAMP = 10021;
    /** The SIM lock data. */
    static final int UNIT_SIMLOCK = 2010;
    /** The backend's signature of the SIM lock data. */
    static final int UNIT_SIMLOCK_SIGNATURE = 2011;
    /** The backend's signed remote unlock data. */
    static final int UNIT_REMOTE_LOCK = 2550;
    /** The sales item's product code. */
    static final int UNIT_SPC = 2212;
    /** Set to run the setup wizard at the next start: one byte, 1. */
    static final int UNIT_ENABLE_SUW = 2220;

    /** The entry of a service file that tags its other entries. */
    private static final String UPDATE_XML = "update.xml";
    /** The entries of update.xml that list choices, with the text shown as attribute NAME. */
    private static final String MULTI_SELECT = "MULTI_SELECT";
    /** The partition the partition image is written to. */
    private static final String PARTITION_IMAGE = "partitionimage";
    /** The slot suffix of A/B devices; files are written to slot a. */
    private static final String SLOT_A = "_a";
    /** How long synch may take: up to 10 minutes. */
    private static final long SYNCH_TIMEOUT_MILLIS = 600_000;
    /** Shutdown behaviour: power off. */
    private static final byte POWER_OFF = 0;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The channels whose TA partition a caller opened with openTa, so units go there directly. */
    private final Set<FxToolChannel> aOpenTa = Collections.newSetFromMap(new WeakHashMap<>());
    /** The id of this installation, to which the backend binds the access tokens for signing. */
    private final String aClientInstallId = UUID.randomUUID().toString();

    /**
     * Use {@link FxToolServiceLogicUtilsFactory#getFxToolServiceLogicUtility()}.
     */
    FxToolServiceLogicUtils() {
    }

    // Partitions

    /**
     * Writes the entries of a service file, except those excluded, to the partitions their names
     * tell and their TA units to the TA.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pExcludeFiles entry names not to write, or null
     * @param pSecureErase true to erase each partition securely before it is written
     * @param pOverrides parameters passed with each write
     * @throws IOException if the file could not be read or the device failed
     */
    public void sendZipFile(FxToolChannel pChannel, ExecutingServiceConfig pConfig, FxToolProtocol pProtocol,
        ServiceFile pFile, String[] pExcludeFiles, boolean pSecureErase, Map<?, String> pOverrides)
        throws IOException {
        sendZipFile(pChannel, pConfig, pProtocol, pFile, pExcludeFiles, pSecureErase, null, null, pOverrides, null);
    }

    /**
     * Like {@link #sendZipFile(FxToolChannel, ExecutingServiceConfig, FxToolProtocol, ServiceFile,
     * String[], boolean, Map)}, only to partitions the device has.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pExcludeFiles entry names not to write, or null
     * @param pSecureErase true to erase each partition securely before it is written
     * @param pAvailablePartitions the device's partitions; files for others are skipped
     * @param pOverrides parameters passed with each write
     * @throws IOException if the file could not be read or the device failed
     */
    public void sendZipFile(FxToolChannel pChannel, ExecutingServiceConfig pConfig, FxToolProtocol pProtocol,
        ServiceFile pFile, String[] pExcludeFiles, boolean pSecureErase, List<String> pAvailablePartitions,
        Map<?, String> pOverrides) throws IOException {
        sendZipFile(pChannel, pConfig, pProtocol, pFile, pExcludeFiles, pSecureErase, pAvailablePartitions, null,
            pOverrides, null);
    }

    /**
     * Like {@link #sendZipFile(FxToolChannel, ExecutingServiceConfig, FxToolProtocol, ServiceFile,
     * String[], boolean, List, Map)}, with the platform's partition names and virtual partitions.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pExcludeFiles entry names not to write, or null
     * @param pSecureErase true to erase each partition securely before it is written
     * @param pAvailablePartitions the device's partitions, or null to write every file
     * @param pMapper the platform's partition of a file name, or null to take the name's start
     * @param pOverrides parameters passed with each write
     * @param pVirtualPartitions partitions written although the device does not list them, or null
     * @throws IOException if the file could not be read or the device failed
     */
    public void sendZipFile(FxToolChannel pChannel, ExecutingServiceConfig pConfig, FxToolProtocol pProtocol,
        ServiceFile pFile, String[] pExcludeFiles, boolean pSecureErase, List<String> pAvailablePartitions,
        FileToPartitionMapper pMapper, Map<?, String> pOverrides,
        VirtualPartitions pVirtualPartitions) throws IOException {
        List<String> vExcluded = pExcludeFiles == null ? List.of() : Arrays.asList(pExcludeFiles);
        sendEntries(pChannel, pFile, vName -> !vExcluded.contains(vName), pSecureErase, pAvailablePartitions,
            pMapper, pOverrides, pVirtualPartitions);
    }

    /**
     * Writes the named entries of a service file.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pFileNames the entries to write
     * @param pOverrides parameters passed with each write
     * @throws IOException if the file could not be read or the device failed
     */
    public void sendFilesInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pConfig,
        FxToolProtocol pProtocol, ServiceFile pFile, String[] pFileNames, Map<?, String> pOverrides)
        throws IOException {
        sendFilesInZipFile(pChannel, pConfig, pProtocol, pFile, pFileNames, null, pOverrides);
    }

    /**
     * Writes the named entries of a service file to partitions the device has.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pFileNames the entries to write
     * @param pAvailablePartitions the device's partitions, or null to write every file
     * @param pOverrides parameters passed with each write
     * @throws IOException if the file could not be read or the device failed
     */
    public void sendFilesInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pConfig,
        FxToolProtocol pProtocol, ServiceFile pFile, String[] pFileNames, List<String> pAvailablePartitions,
        Map<?, String> pOverrides) throws IOException {
        List<String> vWanted = Arrays.asList(pFileNames);
        sendEntries(pChannel, pFile, vWanted::contains, false, pAvailablePartitions, null, pOverrides, null);
    }

    /**
     * Writes one entry of a service file.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pFileName the entry to write
     * @param pOverrides parameters passed with the write
     * @throws IOException if the file could not be read or the device failed
     */
    public void sendFileInZipFile(FxToolChannel pChannel, ExecutingServiceConfig pConfig, FxToolProtocol pProtocol,
        ServiceFile pFile, String pFileName, Map<?, String> pOverrides) throws IOException {
        sendFilesInZipFile(pChannel, pConfig, pProtocol, pFile, new String[] {pFileName}, pOverrides);
    }

    /**
     * Writes the partition image (the partition table) that update.xml names under the tag.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pTag the tag of the image, e.g. "SYSTEMPARTITIONIMAGE"
     * @param pOverrides parameters passed with the write
     * @return the image's entry name, empty if the file has none
     * @throws IOException if the file could not be read or the device failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    public Optional<String> sendPartitionImages(FxToolChannel pChannel, ExecutingServiceConfig pConfig,
        FxToolProtocol pProtocol, ServiceFile pFile, String pTag, Map<?, String> pOverrides)
        throws IOException, SAXException, ParserConfigurationException {
        List<String> vImages = getTagValues(pConfig, pFile, pTag);
        if (vImages.isEmpty()) {
            return Optional.empty();
        }
        try (ZipFile vZip = new ZipFile(pFile.getFile())) {
            for (String vImage : vImages) {
                try (InputStream vIn = open(vZip, vImage)) {
                    flash(pChannel, PARTITION_IMAGE, vIn, false, pOverrides);
                }
            }
        }
        return Optional.of(vImages.get(0));
    }

    /**
     * Writes the boot delivery that update.xml names under the tag: a zip inside the service
     * file whose software files are written like those of the service file.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pTag the tag of the delivery, e.g. "BOOT"
     * @param pBoot the device's boot version
     * @param pSystemBootInfo the device's system and boot information
     * @param pSecure true if the delivery may only be written to a device of its platform id
     * @param pOverrides parameters passed with each write
     * @return the delivery's entry name, empty if the file has none
     * @throws IOException if the file could not be read or the device failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    public Optional<String> updateBootDelivery(FxToolChannel pChannel, ExecutingServiceConfig pConfig,
        FxToolProtocol pProtocol, ServiceFile pFile, String pTag, String pBoot, String pSystemBootInfo,
        boolean pSecure, Map<?, String> pOverrides)
        throws IOException, SAXException, ParserConfigurationException {
        return updateBootDelivery(pChannel, pConfig, pProtocol, pFile, pTag, pBoot, pSystemBootInfo, pSecure, null,
            null, pOverrides, null);
    }

    /**
     * Like {@link #updateBootDelivery(FxToolChannel, ExecutingServiceConfig, FxToolProtocol,
     * ServiceFile, String, String, String, boolean, Map)}, only to partitions the device has.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the service file
     * @param pTag the tag of the delivery, e.g. "BOOT"
     * @param pBoot the device's boot version
     * @param pSystemBootInfo the device's system and boot information
     * @param pSecure true if the delivery may only be written to a device of its platform id
     * @param pAvailablePartitions the device's partitions, or null to write every file
     * @param pMapper the platform's partition of a file name, or null
     * @param pOverrides parameters passed with each write
     * @param pVirtualPartitions partitions written although the device does not list them, or null
     * @return the delivery's entry name, empty if the file has none
     * @throws IOException if the file could not be read or the device failed
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    public Optional<String> updateBootDelivery(FxToolChannel pChannel, ExecutingServiceConfig pConfig,
        FxToolProtocol pProtocol, ServiceFile pFile, String pTag, String pBoot, String pSystemBootInfo,
        boolean pSecure, List<String> pAvailablePartitions, FileToPartitionMapper pMapper,
        Map<?, String> pOverrides, VirtualPartitions pVirtualPartitions)
        throws IOException, SAXException, ParserConfigurationException {
        List<String> vDeliveries = getTagValues(pConfig, pFile, pTag);
        if (vDeliveries.isEmpty()) {
            return Optional.empty();
        }
        String vDelivery = vDeliveries.get(0);
        aLogger.info("Boot delivery " + vDelivery + " for boot " + pBoot + ", secure " + pSecure + ", device "
            + pSystemBootInfo.replaceAll("\\s+", " "));
        File vTemp = File.createTempFile("bootdelivery", ".zip");
        try {
            try (ZipFile vZip = new ZipFile(pFile.getFile()); InputStream vIn = open(vZip, vDelivery)) {
                Files.copy(vIn, vTemp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            sendEntries(pChannel, new ServiceFile(pFile.getFileKey(), vTemp), vName -> true, false,
                pAvailablePartitions, pMapper, pOverrides, pVirtualPartitions);
        } finally {
            Files.deleteIfExists(vTemp.toPath());
        }
        return Optional.of(vDelivery);
    }

    /**
     * Writes one software file to the partition its name tells.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pSinFile the file
     * @param pSecureErase true to erase the partition securely before
     * @param pOverrides parameters passed with the write
     * @throws IOException if the file could not be read or the device failed
     */
    public void sendSinFileNoProgressHandling(FxToolChannel pChannel, FxToolProtocol pProtocol, File pSinFile,
        boolean pSecureErase, Map<?, String> pOverrides) throws IOException {
        sendSinFileNoProgressHandling(pChannel, pProtocol, pSinFile, pSecureErase, null, pOverrides);
    }

    /**
     * Writes one software file to the partition its name tells, if the device has it.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pSinFile the file
     * @param pSecureErase true to erase the partition securely before
     * @param pAvailablePartitions the device's partitions, or null
     * @param pOverrides parameters passed with the write
     * @throws IOException if the file could not be read or the device failed
     */
    public void sendSinFileNoProgressHandling(FxToolChannel pChannel, FxToolProtocol pProtocol, File pSinFile,
        boolean pSecureErase, List<String> pAvailablePartitions, Map<?, String> pOverrides)
        throws IOException {
        Optional<String> vPartition = getPartition(pSinFile.getName(), pAvailablePartitions, null, null);
        if (vPartition.isPresent()) {
            try (InputStream vIn = Files.newInputStream(pSinFile.toPath())) {
                flash(pChannel, vPartition.get(), vIn, pSecureErase, pOverrides);
            }
        }
    }

    // TA

    /**
     * Opens a TA partition; the units written until {@link #closeTa} go there.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pPartition the TA partition
     * @throws IOException if the device failed
     */
    public void openTa(FxToolChannel pChannel, FxToolProtocol pProtocol, int pPartition) throws IOException {
        pChannel.getSession().openTAPartition((byte) pPartition);
        aOpenTa.add(pChannel);
    }

    /**
     * Closes the TA partition opened with {@link #openTa}.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @throws IOException if the device failed
     */
    public void closeTa(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        aOpenTa.remove(pChannel);
        pChannel.getSession().closeTAPartition();
    }

    /**
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pInProgress true while a flash is in progress
     * @throws IOException if the device failed
     */
    public void setFlashInProgress(FxToolChannel pChannel, FxToolProtocol pProtocol, boolean pInProgress)
        throws IOException {
        writeUnit(pChannel, UNIT_FLASH_IN_PROGRESS, new byte[] {(byte) (pInProgress ? 1 : 0)});
    }

    /**
     * Records the time of this flash on the device.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @throws IOException if the device failed
     */
    public void setFlashTimestamp(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        writeUnit(pChannel, UNIT_FLASH_TIMESTAMP, Instant.now().toString().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pSpc the product code of the sales item
     * @throws IOException if the device failed
     */
    public void setSpc(FxToolChannel pChannel, FxToolProtocol pProtocol, String pSpc) throws IOException {
        writeUnit(pChannel, UNIT_SPC, pSpc.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Writes a unit of the misc TA partition (or of the partition opened with {@link #openTa}).
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pUnit the unit
     * @param pData its data
     * @throws IOException if the device failed
     */
    public void setTaUnit(FxToolChannel pChannel, FxToolProtocol pProtocol, int pUnit, byte[] pData)
        throws IOException {
        writeUnit(pChannel, pUnit, pData);
    }

    /**
     * Makes the device run its setup wizard at the next start.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @throws IOException if the device failed
     */
    public void setEnableSUW(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        writeUnit(pChannel, UNIT_ENABLE_SUW, new byte[] {1});
    }

    /**
     * Writes the TA units of a TA file, or of each TA file in a zip.
     *
     * @param pChannel the channel to the device
     * @param pConfig the service's files
     * @param pProtocol the protocol
     * @param pFile the TA file or zip
     * @throws IOException if the file is missing or unreadable or the device failed
     */
    public void sendTaFile(FxToolChannel pChannel, ExecutingServiceConfig pConfig, FxToolProtocol pProtocol,
        ServiceFile pFile) throws IOException {
        if (pFile == null) {
            throw new IOException("The service has no TA file");
        }
        if (pFile.getFile().getName().endsWith(".ta")) {
            writeTaFile(pChannel, Files.readString(pFile.getFile().toPath(), StandardCharsets.US_ASCII));
        } else {
            sendEntries(pChannel, pFile, vName -> true, false, null, null, Map.of(), null);
        }
    }

    /**
     * Writes the TA files that the service has under the keys.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pConfig the service's files
     * @param pAllRequired true if every key must have a file, false if at least one must
     * @param pFileKeys the keys
     * @throws IOException if files are missing or unreadable or the device failed
     */
    public void sendTAFiles(FxToolChannel pChannel, FxToolProtocol pProtocol, ExecutingServiceConfig pConfig,
        boolean pAllRequired, FileKey... pFileKeys) throws IOException {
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
     * @return the entry names that update.xml tags with any of the tags, none if it has no
     *         update.xml
     * @throws IOException if the file could not be read
     * @throws SAXException if update.xml is not XML
     * @throws ParserConfigurationException if XML cannot be parsed here
     */
    public List<String> getTagValues(ExecutingServiceConfig pConfig, ServiceFile pFile, String... pTags)
        throws IOException, SAXException, ParserConfigurationException {
        List<String> vValues = new ArrayList<>();
        for (Element vElement : getUpdateXmlElements(pFile)) {
            if (Arrays.asList(pTags).contains(vElement.getTagName())) {
                vValues.add(vElement.getTextContent().trim());
            }
        }
        return vValues;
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
        Map<String, String> vValues = new LinkedHashMap<>();
        for (Element vElement : getUpdateXmlElements(pFile)) {
            if (MULTI_SELECT.equals(vElement.getTagName())) {
                vValues.put(vElement.getAttribute("NAME"), vElement.getTextContent().trim());
            }
        }
        return vValues;
    }

    /**
     * @param pSimlockReusable true if the device's SIM lock can be used again
     * @param pConfig the service's files
     * @return true if the service's FSP holds SIM lock data and the device's SIM lock cannot be
     *         used again, so the device needs activation
     * @throws IOException if the file could not be read
     */
    public boolean isActivationRequired(boolean pSimlockReusable, ExecutingServiceConfig pConfig)
        throws IOException {
        try {
            return !pSimlockReusable
                && !getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class, FileKey.FSP), "SIMLOCK").isEmpty();
        } catch (SAXException | ParserConfigurationException pEx) {
            throw new IOException("Unreadable update.xml", pEx);
        }
    }

    // Signing

    /**
     * Invalidates the device's SIM lock signature, so the SIM lock written next must be signed.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @throws TamperSimlockException if the device failed
     */
    public void tamperSimlockData(FxToolChannel pChannel, FxToolProtocol pProtocol) throws TamperSimlockException {
        try {
            writeUnit(pChannel, UNIT_SIMLOCK_SIGNATURE, new byte[0]);
        } catch (IOException pEx) {
            throw new TamperSimlockException("Could not tamper the SIM lock data", pEx);
        }
    }

    /**
     * Has the backend sign the device's SIM lock data and writes the signature.
     *
     * @param pChannel the channel to the device
     * @param pContext the run, with the backend
     * @param pConfig the service's settings
     * @param pProtocol the protocol
     * @param pImei the device's IMEI
     * @param pSystemInfo the device's system information
     * @throws SignSimlockException if the data could not be read, signed or written
     */
    public void signSimlock(FxToolChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pConfig,
        FxToolProtocol pProtocol, String pImei, byte[] pSystemInfo) throws SignSimlockException {
        try {
            byte[] vData = aOpenTa.contains(pChannel)
                ? pChannel.getSession().readTAUnit(UNIT_SIMLOCK).getUnitData() : readUnit(pChannel, UNIT_SIMLOCK);
            SecsUnit[] vSigned = backend(pContext).simlockSignature(getAccessToken(pContext, "sign the SIM lock"),
                aClientInstallId, pImei, new SecsUnit[] {new SecsUnit("SIMLOCK", vData)}).getSecsUnits();
            writeUnit(pChannel, UNIT_SIMLOCK_SIGNATURE, vSigned[0].getUnitData());
        } catch (Exception pEx) {
            throw new SignSimlockException("Could not sign the SIM lock of " + pImei, pEx);
        }
    }

    /**
     * Has the backend sign the device's remote unlock and writes it.
     *
     * @param pChannel the channel to the device
     * @param pContext the run, with the backend
     * @param pConfig the service's settings
     * @param pProtocol the protocol
     * @param pDefaultSecurityOn true if the device's default security is on (production mode)
     * @param pImei the device's IMEI
     * @param pSystemInfo the device's system information
     * @throws SignRemoteLockException if the unlock could not be signed or written
     */
    public void signRemoteLock(FxToolChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pConfig,
        FxToolProtocol pProtocol, boolean pDefaultSecurityOn, String pImei, byte[] pSystemInfo)
        throws SignRemoteLockException {
        try {
            byte[] vUnlock = backend(pContext).signedRemoteUnlock(getAccessToken(pContext, "sign the remote lock"),
                aClientInstallId, pImei, pDefaultSecurityOn ? ProdModeType.ENABLE : ProdModeType.DISABLE, pSystemInfo)
                .getUnlockData();
            writeUnit(pChannel, UNIT_REMOTE_LOCK, vUnlock);
        } catch (Exception pEx) {
            throw new SignRemoteLockException("Could not sign the remote lock of " + pImei, pEx);
        }
    }

    // RCA

    /**
     * Hands the device's diagnostics to the RCA service, which sends them when it can.
     *
     * @param pContext the run
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @return whether they were handed over
     * @throws IOException if the device could not be read
     */
    public RCAResult storeRCADiagnostics(ExecutingContext pContext, FxToolChannel pChannel,
        FxToolProtocol pProtocol) throws IOException {
        RCAService vService = LookupServices.getService(FxToolServiceLogicUtils.class, RCAService.class);
        if (vService == null) {
            return RCAResult.NOT_SENT;
        }
        vService.sendRCAData(getRCARepresentation(pChannel));
        return RCAResult.QUEUED;
    }

    /**
     * Sends the device's diagnostics to the backend now.
     *
     * @param pContext the run
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @return whether they were sent
     * @throws IOException if the device could not be read or the backend not reached
     * @throws RCAHttpRequestException if the backend refused them
     * @throws JAXBException if they could not be written
     * @throws GeneralSecurityException if they could not be encrypted
     */
    public RCAResult storeRCADiagnosticsSynchronous(ExecutingContext pContext, FxToolChannel pChannel,
        FxToolProtocol pProtocol) throws IOException, RCAHttpRequestException, JAXBException,
        GeneralSecurityException {
        RCAService vService = LookupServices.getService(FxToolServiceLogicUtils.class, RCAService.class);
        if (vService == null) {
            return RCAResult.NOT_SENT;
        }
        vService.sendRCADataSynchronous(getRCARepresentation(pChannel));
        return RCAResult.SENT;
    }

    // Finishing

    /**
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @throws IOException if the device failed
     */
    public void synch(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        pChannel.getSession().synch(SYNCH_TIMEOUT_MILLIS);
    }

    /**
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pCommand the loader command that selects the slot, e.g.
     *            {@code TYPE="SET_ACTIVE_SLOT";SLOT="a";}
     * @throws IOException if the device failed
     */
    public void setActivePartition(FxToolChannel pChannel, FxToolProtocol pProtocol, String pCommand)
        throws IOException {
        pChannel.getSession().writePlatformConfig(pCommand);
    }

    /**
     * Powers the device off.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @throws IOException if the device failed
     */
    public void shutdown(FxToolChannel pChannel, FxToolProtocol pProtocol) throws IOException {
        pChannel.getSession().shutdown(POWER_OFF);
    }

    /**
     * Powers the device off; a failure turns a successful result into a failed one.
     *
     * @param pChannel the channel to the device
     * @param pProtocol the protocol
     * @param pResult the result of the run so far
     * @return the result
     */
    public ServiceResult tryShutdownAndGetResult(FxToolChannel pChannel, FxToolProtocol pProtocol,
        ServiceResult pResult) {
        try {
            shutdown(pChannel, pProtocol);
            return pResult;
        } catch (IOException pEx) {
            aLogger.error("Failed to shut down after running service", pEx);
            return pResult.getResultType() == ServiceResultType.SUCCESSFUL
                ? new ServiceResult(ServiceResultType.SERVICE_FAILED, pEx) : pResult;
        }
    }

    /**
     * @param pActivationRequired true if the device still needs activation
     * @param pActivationPerformed true if the device was activated
     * @return the successful result of a customization
     */
    public ServiceResult getCustomizeResult(boolean pActivationRequired, boolean pActivationPerformed) {
        return getServiceTypeResult(pActivationRequired, pActivationPerformed, ServiceType.CUSTOMIZE);
    }

    /**
     * @param pActivationRequired true if the device still needs activation
     * @param pActivationPerformed true if the device was activated
     * @param pServiceType the service type run
     * @return the successful result of the service, telling about the activation
     */
    public ServiceResult getServiceTypeResult(boolean pActivationRequired, boolean pActivationPerformed,
        ServiceType pServiceType) {
        if (pActivationPerformed) {
            return new ServiceResult(pServiceType, ServiceResultType.SUCCESSFUL, "Activation executed!");
        }
        if (pActivationRequired) {
            return new ServiceResult(pServiceType, ServiceResultType.SUCCESSFUL, "Activation required!");
        }
        return new ServiceResult(pServiceType, ServiceResultType.SUCCESSFUL, null);
    }

    /**
     * Writes the loader's logs of the run to the log.
     *
     * @param pConfig the service's settings
     * @param pChannel the channel to the device, or null if it was not reached
     */
    public void setLoaderLogs(ExecutingServiceConfig pConfig, FxToolChannel pChannel) {
        if (pChannel != null) {
            pChannel.getSession().getLoaderLogs()
                .ifPresent(vLogs -> aLogger.debug("Loader logs of " + pConfig.getServiceType() + ":\n" + vLogs));
        }
    }

    // Helpers

    private void sendEntries(FxToolChannel pChannel, ServiceFile pFile, Predicate<String> pWanted,
        boolean pSecureErase, List<String> pAvailablePartitions, FileToPartitionMapper pMapper,
        Map<?, String> pOverrides, VirtualPartitions pVirtualPartitions) throws IOException {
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
                        writeTaFile(pChannel, new String(vIn.readAllBytes(), StandardCharsets.US_ASCII));
                    } else {
                        Optional<String> vPartition =
                            getPartition(vName, pAvailablePartitions, pMapper, pVirtualPartitions);
                        if (vPartition.isPresent()) {
                            flash(pChannel, vPartition.get(), vIn, pSecureErase, pOverrides);
                        }
                    }
                }
            }
        }
    }

    /**
     * The partition a file goes to: the mapper's, else the name up to its first "_" or "."; on an
     * A/B device its slot a; empty if the device has no such partition and it is not virtual.
     */
    private static Optional<String> getPartition(String pFileName, List<String> pAvailablePartitions,
        FileToPartitionMapper pMapper, VirtualPartitions pVirtualPartitions) {
        Optional<String> vMapped = pMapper == null ? Optional.empty() : pMapper.getPartitionByFileName(pFileName);
        String vPartition = vMapped.orElse(pFileName.split("[_.]")[0]);
        if (pAvailablePartitions == null || pAvailablePartitions.contains(vPartition)
            || pVirtualPartitions != null && pVirtualPartitions.getVirtualPartitions().contains(vPartition)) {
            return Optional.of(vPartition);
        }
        if (pAvailablePartitions.contains(vPartition + SLOT_A)) {
            return Optional.of(vPartition + SLOT_A);
        }
        aLogger.info("Skipping " + pFileName + ": the device has no partition " + vPartition);
        return Optional.empty();
    }

    /**
     * Streams a file to a partition; the stream is named by the partition. The write's
     * parameters go to the log.
     */
    private static void flash(FxToolChannel pChannel, String pPartition, InputStream pIn, boolean pSecureErase,
        Map<?, String> pOverrides) throws IOException {
        aLogger.info("Writing " + pPartition + (pSecureErase ? " after secure erase" : "") + " " + pOverrides);
        FxToolSession vSession = pChannel.getSession();
        vSession.openStream(pPartition);
        vSession.writeStream(pIn);
        vSession.closeStream();
    }

    private void writeTaFile(FxToolChannel pChannel, String pTaFile) throws IOException {
        List<String> vValues = new ArrayList<>();
        List<TAUnit> vUnits = new ArrayList<>();
        for (String vLine : pTaFile.split("\\R")) {
            String vContent = vLine.replaceAll("//.*", "").trim();
            if (vContent.isEmpty()) {
                continue;
            }
            if (vValues.isEmpty()) {
                vValues.add(vContent);
                continue;
            }
            String[] vHex = vContent.split("\\s+");
            int vSize = Integer.parseInt(vHex[1], 16);
            if (vHex.length != vSize + 2) {
                throw new IOException("TA unit " + vHex[0] + " has not " + vSize + " bytes");
            }
            byte[] vData = new byte[vSize];
            for (int i = 0; i < vSize; i++) {
                vData[i] = (byte) Integer.parseInt(vHex[i + 2], 16);
            }
            vUnits.add(new TAUnit(Long.parseLong(vHex[0], 16), vData));
        }
        if (vValues.isEmpty()) {
            throw new IOException("Empty TA file");
        }
        FxToolSession vSession = pChannel.getSession();
        vSession.openTAPartition((byte) Integer.parseInt(vValues.get(0), 16));
        try {
            for (TAUnit vUnit : vUnits) {
                vSession.writeTAUnit(vUnit);
            }
        } finally {
            vSession.closeTAPartition();
        }
    }

    /** Writes a unit of the misc TA partition, opening it unless a caller has. */
    private void writeUnit(FxToolChannel pChannel, int pUnit, byte[] pData) throws IOException {
        FxToolSession vSession = pChannel.getSession();
        if (aOpenTa.contains(pChannel)) {
            vSession.writeTAUnit(new TAUnit(pUnit, pData));
            return;
        }
        vSession.openTAPartition((byte) TA_PARTITION_MISC);
        try {
            vSession.writeTAUnit(new TAUnit(pUnit, pData));
        } finally {
            vSession.closeTAPartition();
        }
    }

    private static byte[] readUnit(FxToolChannel pChannel, int pUnit) throws IOException {
        FxToolSession vSession = pChannel.getSession();
        vSession.openTAPartition((byte) TA_PARTITION_MISC);
        try {
            return vSession.readTAUnit(pUnit).getUnitData();
        } finally {
            vSession.closeTAPartition();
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

    /**
     * @return a new RCA representation whose client info is this client, the logged in user, the
     *         local address and the time now
     */
    public static RCARepresentation newRCARepresentation() {
        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        RCAContext vContext = new RCAContext(true, vClientInfo.getApplicationId(),
            vClientInfo.getVersion().getVersion(), SessionProperties.getInstance().getUserName());
        RCARepresentation vRepresentation = new RCARepresentation();
        ClientInfoRepresentation vClient = vRepresentation.getClientInfoRepresentation();
        vClient.setClientName(vContext.getClientName());
        vClient.setClientVersion(vContext.getClientVersion());
        vClient.setClientUser(vContext.getClientUser());
        vClient.setClientInternalIpAddress(vContext.getClientInternalIPAddress());
        vClient.setClientTime(vContext.getClientTime());
        return vRepresentation;
    }

    private static RCARepresentation getRCARepresentation(FxToolChannel pChannel) throws IOException {
        FxToolSession vSession = pChannel.getSession();
        RCARepresentation vRepresentation = newRCARepresentation();
        vRepresentation.getSystemInfoRepresentation()
            .setPhoneId(vSession.getSystemIdentifierValue(SystemIdentifier.PHONE_ID, false).orElse(null));
        vRepresentation.getSystemInfoRepresentation()
            .setRamInfo(vSession.getBootIdentifierValue(BootIdentifier.RAM_INFO).orElse(null));
        vRepresentation.getSystemInfoRepresentation()
            .setBootId(vSession.getBootIdentifierValue(BootIdentifier.DEVICE_ID).orElse(null));
        vRepresentation.setMiscTaData(vSession.getSystemInfo(false).getBytes(StandardCharsets.UTF_8));
        return vRepresentation;
    }

    private static List<Element> getUpdateXmlElements(ServiceFile pFile)
        throws IOException, SAXException, ParserConfigurationException {
        List<Element> vElements = new ArrayList<>();
        if (pFile == null) {
            return vElements;
        }
        try (ZipFile vZip = new ZipFile(pFile.getFile())) {
            ZipEntry vEntry = vZip.getEntry(UPDATE_XML);
            if (vEntry == null) {
                return vElements;
            }
            byte[] vXml;
            try (InputStream vIn = vZip.getInputStream(vEntry)) {
                vXml = vIn.readAllBytes();
            }
            NodeList vNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(vXml))
                .getDocumentElement().getElementsByTagName("*");
            for (int i = 0; i < vNodes.getLength(); i++) {
                vElements.add((Element) vNodes.item(i));
            }
        }
        return vElements;
    }

    private static InputStream open(ZipFile pZip, String pName) throws IOException {
        ZipEntry vEntry = pZip.getEntry(pName);
        if (vEntry == null) {
            throw new IOException(pZip.getName() + " has no " + pName);
        }
        return pZip.getInputStream(vEntry);
    }
}
