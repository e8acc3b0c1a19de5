package com.velnenor.cs.ma3.serviceclient.core.usersession;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.filesystem.FileSystemHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

/**
 * The properties of the running session: the logged in user (set by the login), and the ids of
 * this installation, which are made once and kept in settings/session.properties under the
 * application data path.
 */
public final class SessionProperties {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String FILE_NAME = "session.properties";
    private static final String HARDWARE_ID = "hardware.id";
    private static final String GAUS_ID = "gaus.id";

    private static SessionProperties aInstance;

    private String aUserName = "";
    private String aUserPassword = "";
    private Properties aIds;

    private SessionProperties() {
    }

    /**
     * @return the one instance
     */
    public static synchronized SessionProperties getInstance() {
        if (aInstance == null) {
            aInstance = new SessionProperties();
        }
        return aInstance;
    }

    /**
     * @return the logged in user's name, empty when no one is logged in
     */
    public synchronized String getUserName() {
        return aUserName;
    }

    /**
     * @return the logged in user's password, empty for alias users or when no one is logged in
     */
    public synchronized String getUserPassword() {
        return aUserPassword;
    }

    /**
     * Sets the logged in user; null values are kept as empty strings.
     *
     * @param pUserName the user's name
     * @param pPassword the user's password
     */
    public synchronized void setUser(String pUserName, String pPassword) {
        aUserName = pUserName == null ? "" : pUserName;
        aUserPassword = pPassword == null ? "" : pPassword;
    }

    /**
     * @return the id of this computer's installation
     */
    public String getHardwareId() {
        return getId(HARDWARE_ID);
    }

    /**
     * @return the id that usage statistics report this installation under
     */
    public String getGausId() {
        return getId(GAUS_ID);
    }

    /**
     * Reads the ids on first use, and makes and stores an id that is missing. If the file cannot
     * be written, the new id still serves this run.
     */
    private synchronized String getId(String pKey) {
        File vFile = new File(FileSystemHelper.getInstance().getAppDataPath() + File.separator + "settings",
            FILE_NAME);
        if (aIds == null) {
            aIds = new Properties();
            if (vFile.isFile()) {
                try (Reader vReader = Files.newBufferedReader(vFile.toPath(), StandardCharsets.UTF_8)) {
                    aIds.load(vReader);
                } catch (IOException pEx) {
                    aLogger.warn("Could not read " + vFile, pEx);
                }
            }
        }
        String vId = aIds.getProperty(pKey);
        if (vId == null) {
            vId = UUID.randomUUID().toString();
            aIds.setProperty(pKey, vId);
            vFile.getParentFile().mkdirs();
            try (Writer vWriter = Files.newBufferedWriter(vFile.toPath(), StandardCharsets.UTF_8)) {
                aIds.store(vWriter, null);
            } catch (IOException pEx) {
                aLogger.warn("Could not write " + vFile, pEx);
            }
        }
        return vId;
    }
}
