/*
 * Packs an RCARepresentation into an encrypted zip, either as a timestamped file in a storage
 * directory or as an in-memory byte array. The zip holds two marshalled XML parts, a binary part
 * and, if requested, an apps log part, all written through a stream from RCAEncryptionFormat keyed
 * with the public key loaded at construction. Files are first written under a partial extension
 * and renamed only on success, so the listing of unsent files sees only complete ones. The
 * constructor creates the directory and deletes partial and expired files before any other call.
 * Files that fail to delete are remembered by name in a list shared by the synchronized methods
 * and hidden from later listings.
 */
package com.velnenor.swup.rca.impl;

import com.google.common.io.Files;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.rca.api.RCAConfiguration;
import com.velnenor.swup.rca.api.RCARepresentation;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * RCA storage implementation.
 */
public class RCAStorageImpl implements RCAStorage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Fourteen digits to the second, so stored file names sort in the order they were written and
     * two stores in the same second get the same name.
     */
    private static final String RCA_FILE_NAME_TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
    /**
     * Does not end with ".zip", so files being written never match the listing filter for complete
     * files.
     */
    private static final String RCA_FILE_EXTENSION_PARTIAL = ".zip.part";
    private static final String RCA_FILE_EXTENSION_COMPLETE = ".zip";

    private static final String RCA_ZIP_ENTRY_CLIENT_INFO = "ClientInfo.xml";
    private static final String RCA_ZIP_ENTRY_SYSTEM_INFO = "SystemInfo.xml";
    private static final String RCA_ZIP_ENTRY_MISC_TA = "MiscTA.ta";
    private static final String RCA_ZIP_ENTRY_APPS_LOG = "AppsLog.bin";

    /**
     * Absolute form, so log messages and child files carry the full path.
     */
    private final File aStorageLocation;
    private final int aStorageDays;
    private final int aStorageMaxSizeMb;
    private final PublicKey aPublicKey;
    /**
     * Names only, never cleared; a file listed here stays hidden from loadUnsentRCAFiles for the
     * life of this object.
     */
    private List<String> aFilesToBeDeleted;

    /**
     * Create new RCA storage.
     *
     * @param pConfig RCA configuration.
     *
     * @throws IOException              On failure to create storage directory.
     * @throws SecurityException        On failure to access or create storage directory.
     * @throws IllegalArgumentException On failure to read storage location.
     */
    public RCAStorageImpl(RCAConfiguration pConfig) throws IOException, SecurityException, IllegalArgumentException, GeneralSecurityException {
        aStorageLocation = pConfig.getStorageLocation().getAbsoluteFile();
        aStorageDays = pConfig.getStorageDays();
        aStorageMaxSizeMb = pConfig.getStorageMaxSizeMb();
        aFilesToBeDeleted = new ArrayList<>();
        // Must come after aStorageDays is set, because the cleanup it runs uses it to find expired
        // files; the directory is cleaned even if the key load below then throws.
        setupStorageLocation();
        aPublicKey= RCAPublicKeyLoader.loadPublicKey(RCAEncryptionFormat.KEY_INDEX_CURRENT, pConfig.getHost());
    }

    /**
     * Sums the sizes of the files loadUnsentRCAFiles returns, so partial files and files waiting
     * for deletion do not count. With a 10 MB limit, 10485760 used bytes already returns true.
     */
    @Override
    public synchronized boolean isMaxSize() {
        // Check if max size has been reached in RCA storage location
        List<File> vRCAFiles = loadUnsentRCAFiles();
        long vUsedSpaceInBytes = 0;
        for (File vRCAFile : vRCAFiles) {
            vUsedSpaceInBytes += vRCAFile.length();
        }
        // Truncated megabytes, used only in the warning text.
        long vUsedSpaceInMb = vUsedSpaceInBytes / 1024 / 1024;
        // The long literal makes the product long, so a large configured size cannot overflow int.
        long vMaxSizeInBytes = aStorageMaxSizeMb * 1024L * 1024L;
        // Compare collected data in bytes to max size in bytes
        if (vUsedSpaceInBytes >= vMaxSizeInBytes) {
            String vMsg = "Too much RCA data in storage (" + aStorageLocation
                    + "): " + Long.toString(vUsedSpaceInBytes) + " bytes" + ", "
                    + Long.toString(vUsedSpaceInMb) + " MB"
                    + ". Will not collect more RCA data until some has been sent.";
            aLogger.warn(RCAErrorCodes.EC_BD_009, vMsg);
            return true;
        }
        return false;
    }

    /**
     * Returns the complete file, or null after any failure, with the partial file removed.
     */
    @Override
    public synchronized File storeRCAData(RCARepresentation pRCARep) {
        File vRCAFile = null;
        String vTimestamp = new SimpleDateFormat(RCA_FILE_NAME_TIMESTAMP_FORMAT).format(new Date());
        File vPartialRCAFile = new File(aStorageLocation, vTimestamp + RCA_FILE_EXTENSION_PARTIAL);
        File vCompleteRCAFile = new File(aStorageLocation, vTimestamp + RCA_FILE_EXTENSION_COMPLETE);
        aLogger.debug("Storing RCA data in file: " + vPartialRCAFile.getAbsolutePath());
        try {
            // The zip stream closes first, finishing the zip and pushing the rest through the
            // encrypting stream, and then the file stream closes; only after both does the rename
            // run.
            try (FileOutputStream fos = new FileOutputStream(vPartialRCAFile)) {
                OutputStream os = RCAEncryptionFormat.beginEncryption(fos, aPublicKey);
                try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(os))) {
                    // ClientInfo.xml
                    writeZipEntry(RCA_ZIP_ENTRY_CLIENT_INFO,
                            RCAServiceImpl.marshal(pRCARep.getClientInfoRepresentation()).getBytes(), zos);
                    // SystemInfo.xml
                    writeZipEntry(RCA_ZIP_ENTRY_SYSTEM_INFO,
                            RCAServiceImpl.marshal(pRCARep.getSystemInfoRepresentation()).getBytes(), zos);
                    // MiscTA.ta
                    writeZipEntry(RCA_ZIP_ENTRY_MISC_TA, pRCARep.getMiscTaData(), zos);
                    // AppsLog.bin
                    if (pRCARep.isAppsLogIncluded()) {
                        writeZipEntry(RCA_ZIP_ENTRY_APPS_LOG, pRCARep.getAppsLogData(), zos);
                    }
                }
            }
            // If ok, remove partial file extension to mark file as complete
            Files.move(vPartialRCAFile, vCompleteRCAFile);
            vRCAFile = vCompleteRCAFile;
        } catch (IOException pEx) {
            aLogger.warn(RCAErrorCodes.EC_BD_003, "Failed to store RCA data: " + vPartialRCAFile.getName(), pEx);
            // The rename itself can throw IOException, so the complete file may already exist and
            // both names are removed.
            deleteRCAFile(vPartialRCAFile, vCompleteRCAFile);
        } catch (JAXBException pEx) {
            aLogger.warn(RCAErrorCodes.EC_BD_004, "Failed to parse RCA data: " + vPartialRCAFile.getName(), pEx);
            // Marshalling fails before the rename, so only the partial file can exist.
            deleteRCAFile(vPartialRCAFile);
        } catch (GeneralSecurityException pEx) {
            aLogger.warn(RCAErrorCodes.EC_BD_005, "Failed to encrypt RCA data: " + vPartialRCAFile.getName(), pEx);
            deleteRCAFile(vPartialRCAFile);
        }
        return vRCAFile;
    }
    /**
     * Same zip layout as storeRCAData but kept in memory, and failures are logged and rethrown
     * instead of returning null.
     */
    @Override
    public byte[] getRCAData(RCARepresentation pRCARep) throws IOException, JAXBException, GeneralSecurityException {
        ByteArrayOutputStream vBAOS = new ByteArrayOutputStream();
        try {
            OutputStream os = RCAEncryptionFormat.beginEncryption(vBAOS, aPublicKey);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(os));
            // ClientInfo.xml
            writeZipEntry(RCA_ZIP_ENTRY_CLIENT_INFO,
                    RCAServiceImpl.marshal(pRCARep.getClientInfoRepresentation()).getBytes(), zos);
            // SystemInfo.xml
            writeZipEntry(RCA_ZIP_ENTRY_SYSTEM_INFO,
                    RCAServiceImpl.marshal(pRCARep.getSystemInfoRepresentation()).getBytes(), zos);
            // MiscTA.ta
            writeZipEntry(RCA_ZIP_ENTRY_MISC_TA, pRCARep.getMiscTaData(), zos);
            // AppsLog.bin
            if (pRCARep.isAppsLogIncluded()) {
                writeZipEntry(RCA_ZIP_ENTRY_APPS_LOG, pRCARep.getAppsLogData(), zos);
            }
            // Closing finishes the zip and flushes the encrypting stream into vBAOS; reading the
            // array before this would give incomplete data.
            zos.close();
        } catch (IOException pEx) {
            aLogger.warn(RCAErrorCodes.EC_BD_018, "Failed to encrypt/compress RCA data", pEx);
            throw pEx;
        } catch (JAXBException pEx) {
            aLogger.warn(RCAErrorCodes.EC_BD_019, "Failed to parse RCA data", pEx);
            throw pEx;
        } catch (GeneralSecurityException pEx) {
            aLogger.warn(RCAErrorCodes.EC_BD_020, "Failed to encrypt RCA data", pEx);
            throw pEx;
        }

        return vBAOS.toByteArray();
    }

    @Override
    public synchronized List<File> loadUnsentRCAFiles() {
        // Load complete RCA files (i.e. all fully collected and encrypted files)
        File[] vExistingFiles = aStorageLocation.listFiles((file, pName) -> pName.endsWith(RCA_FILE_EXTENSION_COMPLETE));
        // Skips files whose deletion failed, since they may still be on disk until the process
        // exits.
        List<File> vRCAFiles = new ArrayList<>();
        for (File vRCAFile : vExistingFiles) {
            if (!aFilesToBeDeleted.contains(vRCAFile.getName())) {
                vRCAFiles.add(vRCAFile);
            }
        }
        return vRCAFiles;
    }

    /**
     * Null entries and files that no longer exist are skipped, so callers may pass both candidate
     * names after a failure.
     */
    @Override
    public synchronized void deleteRCAFile(File... pRCAFiles) {
        for (File vRCAFile : pRCAFiles) {
            if ((vRCAFile != null) && vRCAFile.exists()) {
                aLogger.debug("Deleting file: " + vRCAFile.getName());
                if (!vRCAFile.delete()) {
                    aLogger.warn(RCAErrorCodes.EC_BD_014, "Unable to delete file: " + vRCAFile.getName() + " , " + "deleting it on exit");
                    // The file stays on disk for now, so its name is recorded so that listings do
                    // not offer it again.
                    vRCAFile.deleteOnExit();
                    aFilesToBeDeleted.add(vRCAFile.getName());
                }
            }
        }
    }

    /**
     * Creates the directory if needed and throws IOException when it cannot, then deletes junk
     * left from earlier runs.
     */
    private void setupStorageLocation() throws IOException {
        aLogger.debug("Setting up RCA storage location: " + aStorageLocation);
        if (!aStorageLocation.exists()) {
            if (!aStorageLocation.mkdirs()) {
                String vErrMsg = "Failed to set up RCA storage location: " + aStorageLocation;
                throw new IOException(vErrMsg);
            }
        }
        cleanStorage();
    }

    /**
     * Applies to any file in the directory, not only zip files. With aStorageDays of 7, a file
     * last modified more than seven days before now is deleted.
     */
    private void cleanStorage() {
        aLogger.debug("Cleaning up RCA storage");
        // Partial RCA files and files older than the storage limit are junk, delete them
        File[] vExistingFiles = aStorageLocation.listFiles(new FilenameFilter() {
            public boolean accept(File pDir, String pName) {
                return (acceptPartial(pDir, pName) || acceptAge(pDir, pName));
            }

            private boolean acceptPartial(File pDir, String pName) {
                return pName.endsWith(RCA_FILE_EXTENSION_PARTIAL);
            }

            private boolean acceptAge(File pDir, String pName) {
                // A time of zero, which File reports when it cannot read one, is earlier than any
                // expiry date, so such files are deleted.
                Date vFileDate = new Date(new File(pDir, pName).lastModified());
                Calendar vFileCalendar = Calendar.getInstance();
                vFileCalendar.setTime(vFileDate);
                Calendar vExpireDate = Calendar.getInstance();
                vExpireDate.add(Calendar.DAY_OF_MONTH, -aStorageDays);
                return vFileCalendar.before(vExpireDate);
            }
        });
        // Null when the directory cannot be listed, in which case nothing is cleaned.
        if (vExistingFiles != null) {
            for (File vJunkFile : vExistingFiles) {
                deleteRCAFile(vJunkFile);
            }
        }
    }

    /**
     * Null data adds no entry and only logs a warning, so the zip then lacks that part; an empty
     * array still adds an empty entry.
     */
    private void writeZipEntry(String pEntryName, byte[] pData, ZipOutputStream pZipOutputStream) throws IOException {
        if (pData != null) {
            aLogger.debug("Adding new zip entry: " + pEntryName);
            ZipEntry vZipEntry = new ZipEntry(pEntryName);
            pZipOutputStream.putNextEntry(vZipEntry);
            pZipOutputStream.write(pData, 0, pData.length);
            pZipOutputStream.closeEntry();
        } else {
            aLogger.warn(RCAErrorCodes.EC_BD_007, "No data, skipping zip entry: " + pEntryName);
        }
    }

}
