/*
 * Persists user-behaviour events as one JSON file per event ID under an event directory,
 * optionally in a named sub-catalog, and hands those files back for reading and deletion.
 * Construction creates the storage directories and then deletes top-level entries older than the
 * configured number of days. Files whose deletion failed are remembered by name and hidden from
 * later listings and batch reads until deleteOnExit removes them. Listing, size checks and
 * deletion synchronize on the instance, so the shared deferred-delete list is updated
 * consistently.
 */
package com.velnenor.swup.ub.impl.storage;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.api.UBClientConfiguration;
import com.velnenor.swup.ub.gaus.api.exceptions.InvalidDataException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Default implementation of the {@link UBStorage}.
 */
public class UBStorageImpl implements UBStorage {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final int BYTE_1024 = 1024;
    /**
     * The same suffix names stored events and filters both the listings and the size count.
     */
    protected static final String JSON_FILE_EXTENSION = ".json";

    /**
     * Root for event files; a catalog becomes a subdirectory of it.
     */
    private final File aEventStorageLocation;
    private final File aStorageLocation;
    /**
     * Used only once, at construction, to pick expired entries.
     */
    private final int aStorageDays;
    private final int aStorageMaxSizeMb;
    /**
     * Names are only ever added, so an entry hides matching files for the rest of the process.
     */
    private List<String> aFilesToBeDeleted;
    private UBGson aGson;

    /**
     * Constructor
     * @param pConfiguration configuration used to read storage path and storage days
     * @throws IOException when the the logging storage can not be set up
     */
    public UBStorageImpl(UBClientConfiguration pConfiguration) throws IOException {
        // Paths are resolved to absolute form at construction, against the working directory of
        // that moment.
        aStorageLocation = pConfiguration.getStorageLocation().getAbsoluteFile();
        aEventStorageLocation = pConfiguration.getEventInfoStorageLocation().getAbsoluteFile();
        aStorageDays = pConfiguration.getStorageDays();
        aStorageMaxSizeMb = pConfiguration.getStorageMaxSizeMb();
        aFilesToBeDeleted = new ArrayList<>();
        aGson = new UBGson();
        // Setup runs last because the cleanup reads aStorageDays and deleteUBFile writes
        // aFilesToBeDeleted, so both must already be assigned.
        setupStorageLocation();
    }

    @Override
    public void store(String pCatalog, UserBehaviorInfo pEvent) throws IOException {
        String vFilePath = aEventStorageLocation.getAbsolutePath();
        // A null or empty catalog stores into the root; for example, catalog "a" with event ID 42
        // gives root/a/42.json, and an existing file with that ID is replaced.
        if (pCatalog != null && !pCatalog.isEmpty()) {
           vFilePath += File.separator + pCatalog;
        }
        // The catalog directory is created on first use; if mkdirs fails, the store fails with an
        // IOException.
        createDirectoryIfNeeded(new File(vFilePath));
        File vJsonFile = new File(vFilePath, pEvent.getEventID() + JSON_FILE_EXTENSION);
        aGson.write(vJsonFile, pEvent);
    }

    @Override
    public void store(UserBehaviorInfo pEvent) throws IOException {
        store("", pEvent);
    }

    @Override
    public UserBehaviorInfo read(File pFile) throws IOException, InvalidDataException {
        if (!pFile.exists()) {
            throw new FileNotFoundException("The following UBE file " +
                    "could not be found: " + pFile.getAbsolutePath());
        }
        // An empty file is reported as InvalidDataException, which read(List) treats as grounds
        // for deletion, whereas a missing file there is only logged.
        if (pFile.length() == 0) {
            throw new InvalidDataException("The following UBE file is empty: "
                + pFile.getAbsolutePath());
        }
        return aGson.read(pFile, UserBehaviorInfo.class);
    }

    @Override
    public synchronized boolean isMaxSize() {
        long vUsedSpaceInBytes = getStorageSize();
        // Integer division truncates, so 1,572,864 bytes is logged as 1 MB; this value is used
        // only in the message.
        long vUsedSpaceInMb = vUsedSpaceInBytes / BYTE_1024 / BYTE_1024;
        // Casting to long before multiplying avoids int overflow for limits of 2048 MB or more.
        long vMaxSizeInBytes = (long) aStorageMaxSizeMb * BYTE_1024 * BYTE_1024;

        // Reaching the limit exactly already counts as full, and a limit of 0 is always full.
        if (vUsedSpaceInBytes >= vMaxSizeInBytes) {
            String vMsg = "Too much User Behaviour Event data in storage ("
                    + aEventStorageLocation + "): "
                    + Long.toString(vUsedSpaceInBytes)
                    + " bytes, " + Long.toString(vUsedSpaceInMb)
                    + " MB. Will not collect more UBE data until some has been sent.";
            aLogger.warn(vMsg);
            return true;
        }
        return false;
    }

    private synchronized long getStorageSize() {
        // Only .json files directly in the root are summed, so files inside catalog subdirectories
        // are not counted.
        File[] vExistingFiles = aEventStorageLocation.listFiles((pDir, pName) -> pName.endsWith(JSON_FILE_EXTENSION));

        long vSize = 0;

        for (File vFile : vExistingFiles) {
            vSize += vFile.length();
        }
        return vSize;
    }

    @Override
    public synchronized List<File> loadUnsentUBFiles(String pSubCatalog) {
        File vFilePath = aEventStorageLocation;
        if (pSubCatalog != null && !pSubCatalog.isEmpty()) {
           vFilePath = new File(aEventStorageLocation, pSubCatalog);
        }

        List<File> vUBEFiles = new ArrayList<>();
        // A catalog that does not exist yields an empty list and is not created.
        if (vFilePath.exists()) {
            File[] vExistingFiles = vFilePath.listFiles(pDir -> pDir.getName().endsWith(JSON_FILE_EXTENSION));

            for (File vUBEFile : vExistingFiles) {
                // Matching is by file name only, so a deferred name also hides a file with the
                // same name in another catalog.
                if (!aFilesToBeDeleted.contains(vUBEFile.getName())) {
                    vUBEFiles.add(vUBEFile);
                }
            }
            return vUBEFiles;
        }
        return vUBEFiles;
    }

    @Override
    public synchronized List<File> loadUnsentUBFiles() {
        return loadUnsentUBFiles(null);
    }

    @Override
    public synchronized void deleteUBFile(File... pUBFiles) {
        for (File vUBEFile : pUBFiles) {
            if (vUBEFile != null && vUBEFile.exists()) {
                aLogger.debug("Deleting file: " + vUBEFile.getName());
                // A failed delete is scheduled for JVM exit, and its name is recorded so listings
                // skip the file until then.
                if (!vUBEFile.delete()) {
                    aLogger.warn("Unable to delete file: " + vUBEFile.getName() + " , deleting it on exit");
                    vUBEFile.deleteOnExit();
                    aFilesToBeDeleted.add(vUBEFile.getName());
                }
            }
        }
    }

    private void setupStorageLocation() throws IOException {
        createDirectoryIfNeeded(aStorageLocation);
        createDirectoryIfNeeded(aEventStorageLocation);
        // Cleanup runs after the directories exist, so listFiles has a directory to scan.
        cleanEventStorage();
    }

    private static void createDirectoryIfNeeded(File pFilePath) throws IOException {
        if (!pFilePath.exists()) {
            aLogger.debug("Setting up RUM storage location: " + pFilePath);
            if (!pFilePath.mkdirs()) {
                String vErrMsg =
                        "Failed to set up RUM storage location: " + pFilePath;
                throw new IOException(vErrMsg);
            }
        }
    }

    private void cleanEventStorage() {
        aLogger.debug("Cleaning up RUM Event storage");
        Calendar vExpireCalendar = Calendar.getInstance();
        // With 7 storage days, the cutoff is now minus 7 days, and only entries modified strictly
        // before it are deleted.
        vExpireCalendar.add(Calendar.DATE,
                            -aStorageDays);
        final Date vExpireDate = vExpireCalendar.getTime();

        // Every top-level entry, including catalog directories, is tested by modification time;
        // the contents of catalogs are not scanned.
        File[] vExistingFiles = aEventStorageLocation.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pFile) {
                return acceptAge(pFile);
            }

            private boolean acceptAge(File pFile) {
                Date vFileDate = new Date(pFile.lastModified());
                return vFileDate.before(vExpireDate);
            }
        });

        // listFiles returns null when the path cannot be listed as a directory.
        if (vExistingFiles != null) {
            for (File vJunkFile : vExistingFiles) {
                deleteUBFile(vJunkFile);
            }
        }
    }

    @Override
    public List<UserBehaviorInfo> read(List<File> pUBEFiles) {
        List<File> vFiles;
        // The lock covers only the filtering snapshot, so parsing runs unlocked; deleteUBFile
        // takes the lock again on its own.
        synchronized (this) {
            vFiles = pUBEFiles.stream().filter(file -> !aFilesToBeDeleted.contains(file.getName())).toList();
        }
        List<UserBehaviorInfo> vUserBehaviorList = new ArrayList<>();
            for (File vFile : vFiles) {
                try {
                    // Invalid files are deleted, while files that fail with an IOException stay on
                    // disk for a later attempt.
                    vUserBehaviorList.add(read(vFile));
                } catch (InvalidDataException pEx) {
                    aLogger.warn("UBE File empty or invalid, will be deleted: " + vFile.getAbsolutePath(), pEx);
                    deleteUBFile(vFile);
                } catch (IOException pEx) {
                    aLogger.warn("Could not read the UBE File: " + vFile.getAbsolutePath(), pEx);
                }
            }

        return vUserBehaviorList;
    }
}
