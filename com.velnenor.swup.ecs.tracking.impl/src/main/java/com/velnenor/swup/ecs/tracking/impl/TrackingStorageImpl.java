package com.velnenor.swup.ecs.tracking.impl;

import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ecs.tracking.api.TrackingConfiguration;
import com.velnenor.swup.ecs.tracking.api.TrackingConfiguration.ArchivationFlag;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** This class takes care of storage and loading of tracking data to and from the outgoing folder. When the outgoing folder
 * is created the number of days tracking data shall be kept on disk is used. All tracking files exceeding the date will be
 * removed.
 * */
public class TrackingStorageImpl implements TrackingStorage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String TRACKING_ENCRYPTION_ALG = "HmacSHA1"; // HMAC-SHA1 checksum algorithm

    private static final String TRACKING_ENCRYPTION_KEY = "TRACKING_HMAC_KEY_PLACEHOLDER"; // Key for the HMAC-SHA1 checksum

    private final File aStorageLocation;

    private final int aStorageDays;

    private final ArchivationFlag aArchiveState;

    private File aOutgoingDir;

    private File aTmpDir;

    private File aArchive;

    private File aLogsDir;

    private final ChecksumCalculator aChecksumCalculator;

    /**
     * Init the instance of TrackingStorageImpl with the information needed to save and load files.
     * @param pConfig information on how to save, where to save and how long to save
     */
    public TrackingStorageImpl(TrackingConfiguration pConfig) {
        aStorageLocation = pConfig.getStorageLocation();
        aStorageDays = pConfig.getStorageDays();
        aArchiveState = pConfig.getAchivationFlag();

        // Must run after aStorageDays is set, because cleanStorage reads it.
        setupStorageLocation(pConfig.getAchivationFlag());
        aChecksumCalculator = new ChecksumCalculator(TRACKING_ENCRYPTION_ALG, TRACKING_ENCRYPTION_KEY);
    }

    /**
     * Save tracking data to a file in the outgoing folder.
     * @param pGson Gson instance used to serialize the tracking data
     * @param pTrackingRep The tracking data
     * @return a File where tracking data was stored. Null is returned if there was an I/O error.
     */
    @Override
    public File storeTrackingData(Gson pGson, TrackingRepresentation pTrackingRep) {

        aLogger.debug("Preparing to store tracking data: " + getFileName(pTrackingRep));
        // The file is named only by the update id, so storing the same id again overwrites the
        // earlier file.
        File vTrackingFile = new File(aOutgoingDir, getFileName(pTrackingRep));

        try {
            String vTrackingData = pGson.toJson(pTrackingRep);

            // The checksum is computed over the JSON as serialized. It is then written into the
            // "checksum" field, but only where that field's text matches the pattern in
            // updateChecksum.
            String vChecksum = aChecksumCalculator.calculateChecksum(vTrackingData);
            vTrackingData = aChecksumCalculator.updateChecksum(vTrackingData, vChecksum);

            aLogger.debug("Creating file: " + vTrackingFile.getName());
            // No write modes means any existing file is truncated, not appended to.
            Files.asCharSink(vTrackingFile, StandardCharsets.UTF_8, new FileWriteMode[0]).write(vTrackingData);

            return vTrackingFile;
        } catch (IOException pEx) {
            // Callers must handle the null return on failure.
            aLogger.warn(TrackingErrorCodes.EC_BE_004, "Failed to store tracking: " + vTrackingFile.getName(), pEx);
        }

        return null;
    }

    /**
     * Load tracking files not sent yet, from disk. This method will **not** parse the data in the files
     * @return files on disk read but not parsed.
     */
    @Override
    public List<File> loadUnsentTrackingFiles() {

        // Every directory entry is returned unfiltered, and listFiles gives no guaranteed order.
        File[] vExistingFiles = aOutgoingDir.listFiles();

        List<File> vTrackingFiles = new ArrayList<>();

        Collections.addAll(vTrackingFiles, vExistingFiles);

        return vTrackingFiles;
    }

    /**
     * Load log files not sent yet, from disk. This method will **not** parse the data in the files
     * @return a list of files on disk read but not parsed.
     */
    @Override
    public List<File> loadUnsentLogFiles() {
        File[] vExistingFiles = aLogsDir.listFiles();

        List<File> vLogFiles = new ArrayList<>();

        Collections.addAll(vLogFiles, vExistingFiles);

        return vLogFiles;
    }

    @Override
    public void handleSentTrackingFile(File pTrackingFile) {
        switch (aArchiveState) {
            // The sent file is kept in the archive under its original name.
            case SAVE:
                moveFile(pTrackingFile);
                break;

            case SAVE_READABLE:
                createReadableFile(pTrackingFile);
                moveFile(pTrackingFile);
                break;

            case DONT_SAVE:
            default:
                deleteFile(pTrackingFile);
                break;
        }

    }

    @Override
    public void handleSentLogFile(File pLogFile) {
        // Only the name of pLogFile is used; the file is always resolved inside the log directory.
        String vPath = getLogsDirectory() + File.separator + pLogFile.getName();
        deleteFile(new File(vPath));
    }

    /*
     * Remove the archive folder when archiving is off, otherwise clean it up by age of files.
     * Create the outgoing, tmp and log folders and clean up the outgoing and log folders by age of files.
     */
    private void setupStorageLocation(ArchivationFlag pArchivationFlag) {

        aArchive = new File(aStorageLocation, "archive");
        // With DONT_SAVE, an existing archive is removed. Otherwise old files in it are aged out;
        // cleanStorage tolerates a missing archive.
        if (pArchivationFlag.equals(ArchivationFlag.DONT_SAVE) && aArchive.exists()) {
            deleteFile(aArchive);
        } else {
            cleanStorage(aArchive);
        }

        aOutgoingDir = new File(aStorageLocation, "outgoing");
        aOutgoingDir.mkdirs();

        aTmpDir = new File(aStorageLocation, "tmp");
        aTmpDir.mkdirs();
        // deleteOnExit only removes the directory if it is empty when the JVM exits.
        aTmpDir.deleteOnExit();

        aLogsDir = new File(aStorageLocation, "logs");
        aLogsDir.mkdirs();

        // Runs after mkdirs, so both folders exist when they are listed.
        cleanStorage(aOutgoingDir);
        cleanStorage(aLogsDir);
    }

    /*
     * Clean storage, according to tracking retention policy
     */
    private void cleanStorage(File pStorageLocation) {
        aLogger.debug("Cleaning up tracking storage: " + pStorageLocation.getName());

        File[] vExistingFiles = pStorageLocation.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File pDir, String pName) {
                return acceptAge(pDir, pName);
            }

            private boolean acceptAge(File pDir, String pName) {
                // lastModified is 0 for an unreadable entry, which makes it count as expired. With
                // aStorageDays = 30, entries last modified more than 30 days before now are
                // deleted.
                Date vFileDate = new Date(new File(pDir, pName).lastModified());
                Calendar vFileCalendar = Calendar.getInstance();
                vFileCalendar.setTime(vFileDate);

                Calendar vExpireDate = Calendar.getInstance();
                vExpireDate.add(Calendar.DAY_OF_MONTH, -aStorageDays);

                return vFileCalendar.before(vExpireDate);
            }
        });

        // listFiles returns null when the directory is missing or cannot be read.
        if (vExistingFiles != null) {
            for (File vJunkFile : vExistingFiles) {
                deleteFile(vJunkFile);
            }
        }
    }

    /*
     * Delete a folder or a file
     */
    private static void deleteFile(File pDirectoryOrFileToDelete) {
        try {
            if (pDirectoryOrFileToDelete.isFile()) {
                aLogger.debug("Deleting file: " + pDirectoryOrFileToDelete.getName());
            }

            // Handles files and empty directories; a non-empty directory throws and goes to the
            // fallback below.
            java.nio.file.Files.deleteIfExists(pDirectoryOrFileToDelete.toPath());
        } catch (DirectoryNotEmptyException pEx) {
            aLogger.debug("Could not delete directory, since it's not empty, trying to delete files first");
            aLogger.trace(pEx);
            // Only direct children are removed. Anything that cannot be deleted now is scheduled
            // for deletion at JVM exit.
            File[] vFiles = pDirectoryOrFileToDelete.listFiles();
            for (File vFile : vFiles) {
                if (!vFile.delete()) {
                    vFile.deleteOnExit();
                }
            }

            if (!pDirectoryOrFileToDelete.delete()) {
                pDirectoryOrFileToDelete.deleteOnExit();
            }
        } catch (IOException pEx) {
            aLogger.warn(TrackingErrorCodes.EC_BE_006, "Failed to delete the file or folder", pEx);
        }
    }

    private static String getFileName(TrackingRepresentation pTrackingRep) {
        return pTrackingRep.getConnectedDeviceTracking().getUpdateId();
    }

    private void createReadableFile(File pTrackingFile) {
        try {
            if (!aArchive.exists()) {
                aArchive.mkdir();
            }

            Path vPath = Path.of(pTrackingFile.toURI());
            String vTracking = java.nio.file.Files.readString(vPath);

            // The readable copy sits in the archive beside the moved file, with ".readable"
            // appended to its name.
            File vTrackingFile = new File(aArchive, pTrackingFile.getName() + ".readable");
            Files.asCharSink(vTrackingFile, StandardCharsets.UTF_8, new FileWriteMode[0]).write(vTracking);

        } catch (IOException pEx) {
            aLogger.warn(TrackingErrorCodes.EC_BE_008, "Could not write a readable tracking file to archive", pEx);
        }
    }

    private void moveFile(File pTrackingFile) {
        // Only the archive level is created; aStorageLocation already exists because setup created
        // its other subfolders.
        if (!aArchive.exists()) {
            aArchive.mkdir();
        }

        try {
            Files.move(pTrackingFile, new File(aArchive, pTrackingFile.getName()));
        } catch (IOException pEx) {
            aLogger.warn(TrackingErrorCodes.EC_BE_010, "Failed to move tracking file: " + pTrackingFile.getName(), pEx);
        }
    }

    @Override
    public File getLogsDirectory() {
        return aLogsDir;
    }
}
