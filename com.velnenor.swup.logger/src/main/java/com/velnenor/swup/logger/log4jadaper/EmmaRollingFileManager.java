/*
 * Swaps a log4j rolling appender's manager for one that writes to a dated variant of the
 * configured file. The old manager is released first, and its file is deleted when its first byte
 * is '['. The current time, formatted with the logFileDatePattern system property, is inserted
 * before the extension. The file and its parent directories are then created. The new manager
 * keeps the old file pattern, triggering policy, rollover strategy and layout, and writes through
 * a plain or secured stream from LogOutputStreamFactory.
 */
package com.velnenor.swup.logger.log4jadaper;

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
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.util.Constants;

class EmmaRollingFileManager extends RollingFileManager {

  /**
   * Replace RollingFileAppender. The current time, formatted with the logFileDatePattern system property,
   * will be added to the logfile name.
   *
   * @param rollingFileAppender
   *          to replace
   * @return A replaced logfile appender
   * @throws NoSuchFieldException
   * @throws ClassNotFoundException
   * @throws IllegalAccessException
   */
  static EmmaRollingFileManager replaceRollingFileManager(final RollingFileAppender rollingFileAppender,
      final boolean pSecured) throws GeneralSecurityException, ClassNotFoundException, NoSuchFieldException,
      IllegalAccessException, IOException {
    // Release the old manager and remove its log file if it only holds the header.
    RollingFileManager rollingFileManager = rollingFileAppender.getManager();
    // After the release, the old manager is still read for its file name, append flag and rollover
    // strategy.
    releaseRollingManager(rollingFileManager);
    String vLogFileDatePattern = System.getProperty("logFileDatePattern");
    LocalDateTime vCurrentTime = LocalDateTime.now();
    // ofPattern throws when the property is not set, because the pattern is then null.
    String vLogFileDate = vCurrentTime.format(DateTimeFormatter.ofPattern(vLogFileDatePattern));
    String vOldFileName = rollingFileManager.getFileName();
    int vDotIndex = vOldFileName.lastIndexOf('.');
    // A dot counts as the extension only when it comes after the last separator; otherwise the
    // extension is empty. Example with pattern HHmm at 09:05: logs/app.log becomes
    // logs/app_0905.log, while my.dir/app has its dot at 2 and its slash at 6, so it becomes
    // my.dir/app_0905.
    if (vDotIndex <= Math.max(vOldFileName.lastIndexOf('/'), vOldFileName.lastIndexOf('\\'))) {
      vDotIndex = vOldFileName.length();
    }
    String vFileExtension = vOldFileName.substring(vDotIndex);

    String vFileName = vOldFileName.substring(0, vDotIndex)
        + "_" + vLogFileDate + vFileExtension;
    File vFile = new File(vFileName);

    String vFilePattern = rollingFileAppender.getFilePattern();
    boolean vIsAppend = rollingFileManager.isAppend();
    TriggeringPolicy vTriggeringPolicy = rollingFileAppender.getTriggeringPolicy();
    // getManager() still returns the old manager here, so its strategy carries over.
    RolloverStrategy vRolloverStrategy = rollingFileAppender.getManager().getRolloverStrategy();
    File vParent = vFile.getParentFile();
    // Must run before createNewFile, which makes the file exist. A header is written when not
    // appending or when the dated file is new.
    final boolean vWriteHeader = !vIsAppend || !vFile.exists();
    if (null != vParent && !vParent.exists()) {
      vParent.mkdirs();
    }

    // An existing file is left as it is, so appending keeps its earlier content.
    vFile.createNewFile();

    // In append mode the size starts at the bytes already present, so size-based triggering counts
    // them; otherwise it starts at zero.
    long vFileSize = vIsAppend ? vFile.length() : 0;

    // The start time is the same instant used in the file name, converted through the system zone
    // to epoch milliseconds. The advertise URI is null, and the buffer has log4j's default encoder
    // size.
    return new EmmaRollingFileManager(vFileName, vFilePattern,
        new LogOutputStreamFactory().getOutputStream(vFile, vIsAppend, pSecured), vIsAppend, vFileSize,
        vCurrentTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), vTriggeringPolicy, vRolloverStrategy,
        null, rollingFileAppender.getLayout(), vWriteHeader, ByteBuffer.wrap(new byte[Constants.ENCODER_BYTE_BUFFER_SIZE]));
  }

  /**
   * Release the given rolling manager. Its log file is removed if it starts with '['.
   * 
   * @param rollingFileManager
   *          to be released
   */
  private static void releaseRollingManager(final RollingFileManager rollingFileManager) {
    rollingFileManager.release();

    // check the first byte of the file
    File vFile = new File(rollingFileManager.getFileName());
    boolean vDeleteFile = false;
    try (FileInputStream pFileInputStream = new FileInputStream(vFile)) {
      // read() returns -1 for an empty file, so only a leading '[' deletes the file. An
      // IOException, such as a missing file, keeps it.
      if (pFileInputStream.read() == '[') {
        vDeleteFile = true;
      }
    } catch (IOException ioException) {
      /* disregard */ }
    if (vDeleteFile) {
      vFile.delete();
    }
  }

  private EmmaRollingFileManager(final String pFileName, final String pPattern, final OutputStream pOs,
      final boolean pAppend, final long pSize, final long pTime, final TriggeringPolicy pTriggeringPolicy,
      final RolloverStrategy pRolloverStrategy, final String pAdvertiseURI,
      final Layout<? extends Serializable> pLayout, final boolean pWriteHeader, final ByteBuffer pBuffer) {
    super(pFileName, pPattern, pOs, pAppend, pSize, pTime, pTriggeringPolicy, pRolloverStrategy, pAdvertiseURI,
        pLayout, pWriteHeader, pBuffer);
  }
}
