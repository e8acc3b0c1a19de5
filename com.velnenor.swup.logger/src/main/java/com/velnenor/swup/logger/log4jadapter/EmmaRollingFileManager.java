/*
 * Subclass of Log4j's RollingFileManager used to move an appender's output to a new file.
 * replaceRollingFileManager closes the appender's existing manager, deleting that manager's file
 * when it begins with '['. It then inserts the formatted current time before the extension,
 * creates the file and its directory, and builds a manager whose stream comes from
 * LogOutputStreamFactory, either plain or compressed and encrypted. Pattern, triggering policy,
 * rollover strategy, layout, permissions, owner and group are copied from the original appender
 * and manager.
 */
package com.velnenor.swup.logger.log4jadapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.util.Constants;

class EmmaRollingFileManager extends RollingFileManager {
    /**
     * Changes the filename belonging to the RollingFileManager of the specified RollingFileAppender.
     * Note that the RollingFileAppender is considered to be removed and the created object will be a replacement of it
     * constructed from the original one. 
     * @param pAppender
     * @param pSecured
     * @return EmmaRollingFileManager
     * @throws GeneralSecurityException 
     * @throws ClassNotFoundException 
     * @throws NoSuchFieldException 
     * @throws IllegalAccessException 
     * @throws IOException 
     */
    static EmmaRollingFileManager replaceRollingFileManager(RollingFileAppender pAppender, boolean pSecured)
            throws GeneralSecurityException, ClassNotFoundException, NoSuchFieldException, IllegalAccessException, IOException {
        RollingFileManager vManager = pAppender.getManager();
        // The old manager is released first, closing its stream, before the new file is opened.
        EmmaRollingFileManager.releaseRollingManager(vManager);

        // Precondition: the logFileDatePattern system property must hold a DateTimeFormatter
        // pattern, otherwise ofPattern throws.
        String vLogFileDatePattern = System.getProperty("logFileDatePattern");
        LocalDateTime vCurrentTime = LocalDateTime.now();
        String vLogFileDate = vCurrentTime.format(DateTimeFormatter.ofPattern(vLogFileDatePattern));
        String vFileExtension = vManager.getFileName().substring(vManager.getFileName().lastIndexOf('.'));
        // Example: "logs/app.log" becomes "logs/app_<formatted time>.log". The original name must
        // contain a '.', otherwise substring throws.
        String vFileName = vManager.getFileName().substring(0, vManager.getFileName().lastIndexOf('.')) + "_" + vLogFileDate + vFileExtension;
        File vFile = new File(vFileName);
        String vFilePattern = pAppender.getFilePattern();
        boolean vIsAppend = vManager.isAppend();
        File vParent = vFile.getParentFile();
        // Computed before createNewFile, which makes the file exist; a header is requested for a
        // file that is new or not opened for appending.
        boolean vWriteHeader = !vIsAppend || !vFile.exists();

        if (vParent != null && !vParent.exists()) {
            vParent.mkdirs();
        }
        vFile.createNewFile();
        // In append mode the existing length seeds the size, so size-based triggering counts the
        // bytes already on disk.
        long vFileSize = vIsAppend ? vFile.length() : 0;
        // The current time, in epoch milliseconds, becomes the manager's initial time for
        // time-based triggering; the advertise URI is null.
        return new EmmaRollingFileManager(vManager.getLoggerContext(), vFileName, vFilePattern,
                                          new LogOutputStreamFactory().getOutputStream(vFile, vIsAppend, pSecured),
                                          vIsAppend, vManager.isCreateOnDemand(), vFileSize,
                                          vCurrentTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                                          pAppender.getTriggeringPolicy(), pAppender.getManager().getRolloverStrategy(), null,
                                          pAppender.getLayout(), vManager.getFilePermissions() != null ? vManager.getFilePermissions().toString() : null,
                                          vManager.getFileOwner(), vManager.getFileGroup(), vWriteHeader,
                                          ByteBuffer.wrap(new byte[Constants.ENCODER_BYTE_BUFFER_SIZE]));
    }

    private static void releaseRollingManager(RollingFileManager pRollingFileManager) {
        pRollingFileManager.close();

        File vFile = new File(pRollingFileManager.getFileName());
        boolean vDeleteFile = false;
        try (FileInputStream vFileInputStream = new FileInputStream(vFile)) {
            // Only a file whose first byte is '[' is deleted; an empty file (read returns -1), an
            // unreadable one, or one starting with any other byte is kept.
            if (vFileInputStream.read() == '[') {
                vDeleteFile = true;
            }
        } catch (IOException e) {
            // Ignore, then file will not be deleted
        }
        if (vDeleteFile) {
            vFile.delete();
        }
    }

    private EmmaRollingFileManager(LoggerContext pContext, String pFileName, String pPattern, OutputStream pOs, boolean pAppend,
            boolean pCreateOnDemand, long pSize, long pTime, TriggeringPolicy pTriggeringPolicy,
            RolloverStrategy pRolloverStrategy, String pAdvertiseURI, Layout<? extends Serializable> pLayout,
            String pFilePermissions, String pFileOwner, String pFileGroup, boolean pWriteHeader, ByteBuffer pBuffer) {
        super(pContext, pFileName, pPattern, pOs, pAppend, pCreateOnDemand, pSize, pTime, pTriggeringPolicy, pRolloverStrategy,
                pAdvertiseURI, pLayout, pFilePermissions, pFileOwner, pFileGroup, pWriteHeader, pBuffer);
    }

}
