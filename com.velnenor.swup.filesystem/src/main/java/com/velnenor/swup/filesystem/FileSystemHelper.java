package com.velnenor.swup.filesystem;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.File;

/**
 * Singleton Class that provides some common file system functionalities for the CS
 * application.
 */
public final class FileSystemHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static FileSystemHelper aInstance;

    private static String aAppDataPath;
    private static String aTempPath;

    /**
     * Creates the file system helper instance. Is a singleton and cannot be instantiated.
     */
    private FileSystemHelper() {
        init();
    }

    /**
     * @return the current {@link FileSystemHelper} instance
     */
    public static synchronized FileSystemHelper getInstance() {
        // The first call creates the settings and temp directories, and getInstance and init share
        // the class lock.
        if (aInstance == null) {
            aInstance = new FileSystemHelper();
        }
        return aInstance;
    }

    /**
     * Initializes the file system helper instance
     */
    private static synchronized void init() {
        aAppDataPath = getCurrentDirectory();

        aTempPath = getCurrentDirectory() + File.separator + "temp";

        // Create .../settings if it does not exist
        createDirectory(aAppDataPath + File.separator + "settings");
        // Create .../temp if it does not exist
        createDirectory(aTempPath);

        aLogger.info("Application Data Path: " + aAppDataPath);
        aLogger.info("Temporary Path: " + aTempPath);
    }

    /**
     * Returns the application data path.
     *
     * @return the application data path
     */
    public String getAppDataPath() {
        // The path is static but is set only by the constructor, so it stays null until
        // getInstance has been called once.
        return aAppDataPath;
    }

    /**
     * Returns the temp directory path located in the directory of the application
     *
     * @return the temp folder path
     */
    public String getTempPath() {
        return aTempPath;
    }

    /**
     * Determines the current application directory: the parent of the directory given by the
     * property <code>osgi.configuration.area</code>, or the working directory if that property
     * is not set.
     *
     * @return the current application directory path
     */
    private static String getCurrentDirectory() {
        String vConfigString = System.getProperty("osgi.configuration.area");
        if (vConfigString != null) {
            // Strips the URL scheme so the value can be read as a plain path. For example
            // "file:/opt/app/configuration" becomes "/opt/app/configuration", whose parent is
            // "/opt/app".
            File vConfigurationFile = new File(vConfigString.replace("file:", ""));
            return vConfigurationFile.getParent();
        } else {
            return System.getProperty("user.dir");
        }
    }

    /**
     * Creates the provided directory tree if it does not exist.
     *
     * @param pPath
     *            the directory to create if missing
     */
    private static void createDirectory(String pPath) {
        File vFile = new File(pPath);
        if (!vFile.exists()) {
            aLogger.debug("Directory does not exist, creating: " + vFile.getAbsolutePath());
            if (!vFile.mkdirs()) {
                // A failed mkdirs is only logged. The caller still gets the path even though the
                // directory may not exist.
                aLogger.error(FileSystemHelperErrorCodes.EC_D6_000,
                        "Failed to create directory: " + vFile.getAbsolutePath());
            }
        }
    }
}
