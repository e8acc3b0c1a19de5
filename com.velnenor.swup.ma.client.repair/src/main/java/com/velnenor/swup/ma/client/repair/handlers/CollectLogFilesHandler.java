/*
 * Collects application log, workspace metadata and configuration files into one zip archive whose
 * location the user picks. run builds the three source folders under the app data path, asks for a
 * target in a save dialog prefilled by getOutputFile, asks before overwriting, remembers the
 * chosen folder and then calls zipFolder. zipFolder walks each folder through addToZip, which
 * lists entries with LogFileFilter and stores files through writeFileToZip. An I/O failure on the
 * archive itself is kept in aZipError, and run checks it before showing the success message,
 * opening the folder and posting the event. aCollectFolderArray is set only in run, so zipFolder
 * depends on run having set it first.
 */
package com.velnenor.swup.ma.client.repair.handlers;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.CollectLogFilesEvent;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.filesystem.FileSystemHelper;
import com.velnenor.swup.ma.client.repair.dialogs.RCMessageDialog;
import com.velnenor.swup.ma.client.repair.dialogs.SettingsDialog;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.preferences.RepairClientPreferences;

import java.awt.Desktop;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Performs the Collect Log Files logic and retrieving information from preferences.
 *
 */
public class CollectLogFilesHandler  {

    /**
     * Static so the static helpers addToZip and writeFileToZip can log as well as the instance
     * methods.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Goes between a file name and an exception message in the debug output of writeFileToZip.
     */
    private static final String NEWROW = " \n ";
    /**
     * Each folder constant starts with File.separator because it is appended directly to the app
     * data path, for example a path ending in "AppData" plus this gives "AppData/log".
     */
    private static final String LOG_FOLDER = File.separator + "log";

    private static final String WORKSPACE_FOLDER =
            File.separator + "workspace" + File.separator + ".metadata";
    private static final String REPAIRCLIENT_CONFIGURATION_DIR =
            File.separator + "repair.product-configuration";

    /**
     * Base of the suggested archive name; getOutputFile appends "_", a DATE_FORMAT timestamp and
     * ZIP_EXT.
     */
    private static final String OUTPUT_ZIP = "XperiaCompanion_LogFiles";

    /**
     * Preference key for the parent folder of the last archive, written by saveFileName and read
     * by getOutputFile to prefill the next save dialog.
     */
    private static final String COLLECT_LOG_FILES_PATH = "CollectLogFilesPath";
    private static final String ZIP_EXT = ".zip";

    /**
     * Fixed-width digits from year down to second, so suggested names sort in time order as plain
     * text.
     */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Absolute paths of the folders to archive, rebuilt on every run call and read by zipFolder.
     */
    private String[] aCollectFolderArray;
    /**
     * Reset to null at the start of each zipFolder call; a non-null value tells run that the
     * archive could not be written completely.
     */
    private IOException aZipError;

    /**
     * Collect all log and setting files into a zip file chosen by the user.
     * @param pShell The parent Shell
     * @param pImage The Alert Image
     * @throws ExecutionException if something goes wrong
     */
    public void run(Shell pShell, Image pImage) throws ExecutionException {
        // The app data path is read three times, once for each folder in the array.
        FileSystemHelper vFSHelper = FileSystemHelper.getInstance();
        aCollectFolderArray = new String[] {
            vFSHelper.getAppDataPath() + WORKSPACE_FOLDER,
            vFSHelper.getAppDataPath() + LOG_FOLDER,
            vFSHelper.getAppDataPath() + REPAIRCLIENT_CONFIGURATION_DIR };

        // A null path means the dialog was cancelled, and run returns without writing anything or
        // changing preferences.
        String vZipFile = getZipFileSavePath(pShell);
        if (vZipFile == null) {
            return;
        }
        File vFile = new File(vZipFile);
        if (vFile.exists()) {
            // The overwrite prompt appears only for an existing file; choosing cancel ends run
            // before the folder is remembered.
            if (!MessageDialog.openConfirm(pShell,
                                           Messages.CollectLogFilesAction_FileExist,
                                           Messages.CollectLogFilesAction_OverwriteExistingFile)) {
                return;
            }
        }

        // The folder is stored before zipping, so a failed write still updates the suggested
        // location for the next run.
        saveFileName(vFile);
        // zipFolder logs I/O errors and keeps them, so the run ends here instead of reporting success.
        zipFolder(vFile);
        if (aZipError != null) {
            throw new ExecutionException("Failed to write " + vFile.getAbsolutePath(), aZipError);
        }
        // The success text is followed by a blank line and the full path of the archive.
        RCMessageDialog.showMessage(
                pShell.getDisplay(),
                Messages.CollectLogFilesAction_LogFilesCollected + "\n\n" + vFile.getAbsolutePath(),
                pImage);
        openParentFolderInExplorer(vFile);
        // Posted only after a successful write, because any zip error ends run at the throw above;
        // the service is looked up fresh on each call.
        getEventService().postEvent(new CollectLogFilesEvent());
    }

    /**
     * Opens the archive's folder in the system file browser; where the Desktop API is unsupported
     * nothing happens, and an open failure is only logged.
     */
    private void openParentFolderInExplorer(File vFile) {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop vDesktop = Desktop.getDesktop();
                vDesktop.open(vFile.getParentFile());
            }
        } catch (IOException pEx) {
            aLogger.error("Could not open Explorer Dialog:" + pEx);
        }
    }

    /**
     * A path with no parent, such as a bare file name, leaves the preference unchanged; flush
     * writes the node to its backing store, and an error from it does not stop run.
     */
    private static void saveFileName(File pFile) {
        String vFilePath = pFile.getParent();

        if (vFilePath != null) {
            IEclipsePreferences vNode = ConfigurationScope.INSTANCE.getNode(SettingsDialog.PREFERENCES_ID);
            vNode.put(COLLECT_LOG_FILES_PATH, vFilePath);

            try {
                vNode.flush();
            } catch (BackingStoreException e) {
            }
        }
    }

    /**
     * try-with-resources closes the zip stream before the file stream, and closing the zip stream
     * completes the archive, so errors raised while closing are also caught here.
     */
    private void zipFolder(File pZipFile) {
        aZipError = null;
        try (FileOutputStream vFileWriter = new FileOutputStream(pZipFile);
             ZipOutputStream vZipFile = new ZipOutputStream(vFileWriter)) {
            // The list is used only for the file count in the log line below.
            List<File> vZippedFiles = new ArrayList<>();
            for (String vFolderName : aCollectFolderArray) {
                 // Passing "" makes each top folder's own name the first level in the archive, for
                 // example "log/..." for the log folder.
                 vZippedFiles.addAll(addToZip("", new File(vFolderName), vZipFile));
            }
            vZipFile.flush();
            aLogger.info(String.format("Wrote %d files to %s.",
                                        vZippedFiles.size(),
                                        pZipFile.getAbsolutePath()));
        } catch (FileNotFoundException pFNFEx) {
            aLogger.debug("Failed to find the file" + pZipFile, pFNFEx);
            // FileNotFoundException is an IOException, so its handler must come first; both paths
            // record the error for run.
            aZipError = pFNFEx;
        } catch (IOException pPEx) {
            aLogger.debug("Failed to open output file" + pPEx.getMessage(), pPEx);
            aZipError = pPEx;
        }
    }

    /**
     * Entry names use "/". For example, folder "log" and file "a.txt" give "log/a.txt"
     * on every platform. Read errors are logged at debug level, and the file is
     * still returned.
     */
    private static File writeFileToZip(String pFolder, ZipOutputStream pZip, File pFile) {
        // A failure opening one input file is logged in the catch below and does not stop the
        // files that follow.
        try (FileInputStream vIn = new FileInputStream(pFile)) {
            byte[] vBuf = new byte[1024];
            ZipEntry vZe = new ZipEntry(pFolder + "/" + pFile.getName());
            // Each entry keeps the source file's modification time rather than the time of
            // archiving.
            vZe.setTime(pFile.lastModified());
            // putNextEntry closes the entry before it, so no explicit closeEntry is needed between
            // files.
            pZip.putNextEntry(vZe);
            int vLen;
            while ((vLen = vIn.read(vBuf)) > 0) {
                pZip.write(vBuf, 0, vLen);
            }
        } catch (IOException pEx) {
            aLogger.debug(pFile.getName() + NEWROW + pEx.getMessage(), pEx);
        }
        return pFile;
    }

    /**
     * Recursive. The top-level call passes "", so ".../workspace/.metadata" is stored under
     * ".metadata", and its subfolder "x" becomes ".metadata" + "/" + "x".
     */
    private static List<File> addToZip(String pFolder, File pFile, ZipOutputStream pZip) {
        List<File> vReturn = new ArrayList<>();
        // Directories add no entries of their own, only their files, so a folder with no accepted
        // files leaves no trace in the archive.
        if (pFile.isDirectory()) {
            String vDirectoryName = "".equals(pFolder)
                                      ? pFile.getName()
                                      : pFolder + "/" + pFile.getName();
            // A new LogFileFilter is built for every directory, so its preferences and user name
            // are read again at each level; the filter accepts all subdirectories, so the walk
            // reaches every depth.
            File[] vFiles = pFile.listFiles(new LogFileFilter());
            for (File vFile : vFiles) {
                vReturn.addAll(addToZip(vDirectoryName, vFile, pZip));
            }
            return vReturn;
        }
        // A top folder that is missing is neither a directory nor existing, so it is logged at
        // info level and adds nothing; for example, no log folder gives an archive of the other
        // two folders only.
        if (pFile.exists()) {
            vReturn.add(writeFileToZip(pFolder, pZip, pFile));
        } else {
            aLogger.info("File was not found:" + pFile);
        }
        return vReturn;
    }

    /**
     * Returns the path chosen in an SWT save dialog, or null on cancel; lowercase and uppercase
     * filters are both offered so ".ZIP" files are listed as well.
     */
    private static String getZipFileSavePath(Shell pParentShell) {
        FileDialog vFileDialog = new FileDialog(pParentShell, SWT.SAVE);

        vFileDialog.setFilterNames(new String[] { "*" + ZIP_EXT, "*.ZIP"});
        vFileDialog.setFilterExtensions(new String[] { "*" + ZIP_EXT,
                                                       "*.ZIP"});

        File vFile = getOutputFile();

        // The dialog opens in the remembered folder with a new timestamped name filled in.
        vFileDialog.setFileName(vFile.getName());
        vFileDialog.setFilterPath(vFile.getParent());
        vFileDialog.setText(Messages.CollectLogFilesAction_FileDialogTitle);

        return vFileDialog.open();
    }

    /**
     * Without a stored folder the user's home directory is used, for example "/home/u" gives
     * "/home/u" + separator + OUTPUT_ZIP + "_" + timestamp + ".zip".
     */
    private static File getOutputFile() {
        IEclipsePreferences vNode = ConfigurationScope.INSTANCE.getNode(SettingsDialog.PREFERENCES_ID);
        String vPath = vNode.get(COLLECT_LOG_FILES_PATH, "");

        if (vPath.isEmpty()) {
            vPath = System.getProperty("user.home");
        }

        // A fixed English locale keeps the timestamp in plain digits whatever the default locale
        // is.
        DateFormat vDf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        String vFileName =
                vPath + File.separator + OUTPUT_ZIP + "_" + vDf.format(new Date()) + ZIP_EXT;
        return new File(vFileName);
    }

    private EventService getEventService() {
        BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        return vOsGiServiceLookUp.getService(EventService.class);
    }

    /**
     * Accepts every directory, any file named exactly "service.log", and files matching the
     * configured regex whose first group is an allowed name and whose age is within the configured
     * number of days.
     */
    private static class LogFileFilter implements FileFilter {

        /**
         * Field initializers run in order, so the storage must be read before the regex and day
         * count, and the regex before it is compiled.
         */
        private final PreferenceStorage vPrefStorage =
                PreferenceStorageProvider.getStorageService();
        private final String vLogFileRegex =
                vPrefStorage.getStringValue(RepairClientPreferences.COLLECT_LOGS_REGEX);
        private final int vNrOfDays =
                vPrefStorage.getIntegerValue(RepairClientPreferences.COLLECT_LOGS_NR_OF_DAYS);

        /**
         * The configured regex must have at least one capturing group, because accept compares
         * group(1); the empty entry admits names where that group matched no characters.
         */
        private final String[] vUserNameMatches = {SessionProperties.getInstance().getUserName(),
                "startup", "default", ""};

        private final Pattern vLogFilePattern = Pattern.compile(vLogFileRegex);
        /**
         * service.log is included whatever its age or the regex.
         */
        private final Pattern vServiceLogPattern = Pattern.compile("^service.log$");

        @Override
        public boolean accept(File pFile) {
            // Directories are always accepted so addToZip can recurse into them; only files are
            // filtered.
            if (pFile.isDirectory()) {
                return true;
            }
            String vFileName = pFile.getName();

            Matcher vServiceLogMatcher = vServiceLogPattern.matcher(vFileName);
            if (vServiceLogMatcher.matches()) {
                return true;
            }

            Matcher vLogMatcher = vLogFilePattern.matcher(vFileName);

            if (vLogMatcher.matches()
                        /*
                         * The first group of the log file name must be the user name,
                         * "startup", "default" or empty (case insensitive).
                         */
                        && Arrays.stream(vUserNameMatches).anyMatch(
                                vLogMatcher.group(1)::equalsIgnoreCase)
                        && acceptAge(pFile)) {
                return true;
            }

            return false;
        }

        /**
         * The file must be modified strictly after now minus vNrOfDays days; with 7, a file from 6
         * days ago passes and one from 8 days ago fails, and with 0 only a modification time later
         * than now would pass.
         */
        private boolean acceptAge(File pFile) {
            Date vFileDate = new Date(pFile.lastModified());
            Calendar vFileCalendar = Calendar.getInstance();
            vFileCalendar.setTime(vFileDate);
            Calendar vExpireDate = Calendar.getInstance();
            vExpireDate.add(Calendar.DAY_OF_MONTH, -vNrOfDays);
            return vFileCalendar.after(vExpireDate);
        }
    }
}
