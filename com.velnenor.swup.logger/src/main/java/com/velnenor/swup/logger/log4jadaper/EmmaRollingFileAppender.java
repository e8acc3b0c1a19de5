/*
 * Wraps a configured log4j2 RollingFileAppender so that its output goes through a replacement
 * rolling file manager, optionally secured, while reusing the wrapped appender's name, layout,
 * filter and flush settings. The plugin factory builds it from configuration, and each append
 * checks for rollover before writing. When the filename suffix is "startup", each appended event
 * is also kept in memory. replaceWithUsernameAppender can then build a new appender whose file
 * names swap that suffix for a username, start it, and replay the kept events into it.
 * removeLogFiles deletes the current file and every sibling whose path shares its name up to the
 * extension.
 */
package com.velnenor.swup.logger.log4jadaper;

import com.sonyericsson.cs.logging.EmmaFileAppender;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.OutputStreamManager;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;

/**
 * Registered as the log4j2 plugin EmmaRollingFile; the configuration nests a RollingFileAppender
 * element and may set fileNameSuffix and secured attributes, which createAppender receives.
 */
@Plugin(name = "EmmaRollingFile", category = "Core", elementType = "appender", printObject = true)
/** A file appender for log4j2 which accept a log file manager. */
public final class EmmaRollingFileAppender extends AbstractOutputStreamAppender<EmmaRollingFileManager>
    implements EmmaFileAppender {
  private final RollingFileAppender aAppenderComposite;
  /**
   * Only filled while aIsStartup is true; it holds the events that replaceWithUsernameAppender
   * replays into the appender that replaces this one.
   */
  private List<LogEvent> aStartupLogEvents = new ArrayList<LogEvent>();
  private final boolean aIsStartup;
  private final boolean aSecured;
  private final Optional<String> aFilenameSuffix;

  public EmmaRollingFileAppender(final RollingFileAppender pRollingFileAppender,
      final Optional<String> pFilenameSuffix, final boolean pSecured) throws ClassNotFoundException,
      NoSuchFieldException, IllegalAccessException, GeneralSecurityException, IOException {
    // The manager comes from replaceRollingFileManager, built from the wrapped appender and the
    // secured flag, so writes bypass the wrapped appender's own manager.
    super(pRollingFileAppender.getName(), pRollingFileAppender.getLayout(), pRollingFileAppender.getFilter(),
        pRollingFileAppender.ignoreExceptions(), pRollingFileAppender.getImmediateFlush(),
        EmmaRollingFileManager.replaceRollingFileManager(pRollingFileAppender, pSecured));
    aAppenderComposite = pRollingFileAppender;
    aFilenameSuffix = pFilenameSuffix;
    aSecured = pSecured;
    // A missing suffix becomes the empty string, so only a suffix of exactly "startup" turns on
    // event capture.
    aIsStartup = pFilenameSuffix.orElse("").equals("startup");
  }

  @Override
  public synchronized void append(final LogEvent event) {
    if (aIsStartup) {
      // Log4j may reuse mutable event objects, so an immutable copy is stored for later replay.
      aStartupLogEvents.add(Log4jLogEvent.createMemento(event));
    }
    // Rollover is checked before writing, so if the triggering policy fires, this event lands in
    // the new file.
    getManager().checkRollover(event);
    super.append(event);
  }

  @Override
  public String getFileName() {
    return aAppenderComposite.getFileName();
  }

  @Override
  public String getFilePattern() {
    return aAppenderComposite.getFilePattern();
  }

  @PluginFactory
  public static EmmaRollingFileAppender createAppender(
      @PluginElement("RollingFileAppender") final RollingFileAppender rollingFileAppender,
      @PluginAttribute("fileNameSuffix") final String fileNameSuffix,
      @PluginAttribute("secured") final Boolean secured) throws ClassNotFoundException, NoSuchFieldException,
          IllegalAccessException, GeneralSecurityException, IOException {
    EmmaRollingFileAppender vEmmaRollingFileAppender = null;
    try {
      // A null suffix becomes an empty Optional; a missing secured attribute leaves secured null,
      // and unboxing it throws, which is printed and rethrown like any construction failure.
      vEmmaRollingFileAppender = new EmmaRollingFileAppender(rollingFileAppender, Optional.ofNullable(fileNameSuffix), secured);
    } catch (Exception vException) {
      vException.printStackTrace();
      throw vException;
    }
    return vEmmaRollingFileAppender;
  }

  @Override
  public synchronized EmmaFileAppender replaceWithUsernameAppender(final Optional<String> pUsername,
      final Configuration pConfiguration) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException,
          GeneralSecurityException, IOException {
    // Without a suffix these current values are reused unchanged, so the new appender writes to
    // the same file and pattern.
    String vFilename = getManager().getFileName();
    String vFilePattern = getManager().getPatternProcessor().getPattern();

    if (aFilenameSuffix.isPresent()) {
      String vReplaceWith = "";
      if (pUsername.isPresent()) {
        vReplaceWith = "_" + pUsername.get();
      }
      // replaceAll treats "_" plus the suffix as a regular expression. Example: app_startup.log
      // with suffix startup and username user1 becomes app_user1.log, and with no username it
      // becomes app.log.
      vFilename = aAppenderComposite.getFileName().replaceAll("_" + aFilenameSuffix.get(), vReplaceWith);
      vFilePattern = aAppenderComposite.getFilePattern().replaceAll("_" + aFilenameSuffix.get(), vReplaceWith);
    }
    // Rebuilds the appender with the wrapped one's settings; buffering is reported as on when the
    // buffer size is zero or more.
    RollingFileAppender vRollingFileAppender = RollingFileAppender.createAppender(vFilename, vFilePattern,
        Boolean.toString(aAppenderComposite.getManager().isAppend()), aAppenderComposite.getName(),
        Boolean.toString((aAppenderComposite.getManager().getBufferSize() >= 0)),
        Integer.toString(aAppenderComposite.getManager().getBufferSize()),
        Boolean.toString(aAppenderComposite.getImmediateFlush()), aAppenderComposite.getTriggeringPolicy(),
        aAppenderComposite.getManager().getRolloverStrategy(), aAppenderComposite.getLayout(),
        aAppenderComposite.getFilter(), Boolean.toString(aAppenderComposite.ignoreExceptions()),
        Boolean.toString(pConfiguration.getAdvertiser() != null),
        pConfiguration.getAdvertiser() != null ? pConfiguration.getAdvertiser().toString() : null,
        pConfiguration);
    // The username becomes the new appender's suffix, so it captures startup events only if that
    // username is "startup"; the secured flag carries over.
    EmmaRollingFileAppender vEmmaRollingFileAppender = new EmmaRollingFileAppender(vRollingFileAppender, pUsername,
        aSecured);
    // Started before the replay so that the replayed events can be written.
    vEmmaRollingFileAppender.start();
    aStartupLogEvents.stream().forEach(vEmmaRollingFileAppender::append);
    return vEmmaRollingFileAppender;
  }

  @Override
  public AbstractOutputStreamAppender<? extends OutputStreamManager> getOutputStreamAppender() {
    return this;
  }

  @Override
  public RollingFileManager getRollingFileManager() {
    return getManager();
  }

  @Override
  public void removeLogFiles() {
    File vBaseFilenameWithExtension = new File(getManager().getFileName());
    // Cuts at the last dot: logs/app.log gives logs/app, so app.log, its rolled copies and any
    // other file whose path starts with logs/app are deleted. A name with no dot makes lastIndexOf
    // return -1, and substring then throws.
    String vFileNameWithoutExtension = vBaseFilenameWithExtension.toString().substring(0,
        vBaseFilenameWithExtension.toString().lastIndexOf('.'));

    // getParentFile returns null for a bare file name with no directory part.
    try (Stream<Path> vFileStream = Files.list(vBaseFilenameWithExtension.getParentFile().toPath())) {
      vFileStream.filter(vPath -> vPath.toString().startsWith(vFileNameWithoutExtension)).forEach(pPath -> {
        try {
          // A failed delete is ignored and the remaining files are still tried.
          Files.delete(pPath);
        } catch (IOException e) {
          // Can't do much about it
        }
      });
    } catch (IOException e) {
      // Can't do much about it
    }
  }

  public Optional<String> getSuffix() {
    return aFilenameSuffix;
  }
}
