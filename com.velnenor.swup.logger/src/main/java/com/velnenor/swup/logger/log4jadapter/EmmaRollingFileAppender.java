/*
 * Log4j appender plugin that wraps a configured RollingFileAppender, copying its name, layout,
 * filter and flush settings but writing through an EmmaRollingFileManager, which closes the
 * wrapped appender's manager and opens a date-stamped, optionally encrypted file instead. Each
 * append first lets the manager check for rollover and then writes the event. When the suffix is
 * "startup" it also keeps an immutable copy of every event. replaceWithUsernameAppender builds a
 * fresh RollingFileAppender with the suffix swapped for a user name, wraps and starts it, and
 * replays the kept events into it, so callers must switch to the returned appender.
 */
package com.velnenor.swup.logger.log4jadapter;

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

@Plugin(name = "EmmaRollingFile", category = "Core", elementType = "appender", printObject = true)
public final class EmmaRollingFileAppender extends AbstractOutputStreamAppender<EmmaRollingFileManager> implements EmmaFileAppender {

    /**
     * The wrapped appender, used as the template for names, patterns, policy, strategy and layout;
     * its own manager is closed during construction, so writing goes through this class's manager
     * instead.
     */
    private final RollingFileAppender aAppenderComposite;
    /**
     * Filled only while aIsStartup is true and replayed into the replacement appender; nothing in
     * this class clears it afterwards.
     */
    private List<LogEvent> aStartupLogEvents = new ArrayList<>();
    private final boolean aIsStartup;
    private final boolean aSecured;
    private final Optional<String> aFilenameSuffix;


    public EmmaRollingFileAppender(RollingFileAppender pRollingFileAppender,
            Optional<String> pFilenameSuffix,
            boolean pSecured) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, GeneralSecurityException, IOException {
        // The manager argument is evaluated before any field is set: it closes the wrapped
        // appender's manager and opens the new file, and any exception thrown there aborts
        // construction.
        super(pRollingFileAppender.getName(),
                pRollingFileAppender.getLayout(),
                pRollingFileAppender.getFilter(),
                pRollingFileAppender.ignoreExceptions(),
                pRollingFileAppender.getImmediateFlush(),
                pRollingFileAppender.getPropertyArray(),
                EmmaRollingFileManager.replaceRollingFileManager(pRollingFileAppender, pSecured)); // Log manager
        aAppenderComposite = pRollingFileAppender;
        aFilenameSuffix = pFilenameSuffix;
        aSecured = pSecured;
        // Exact, case-sensitive comparison: an empty Optional or a suffix such as "Startup" yields
        // false, so no events are kept.
        aIsStartup = pFilenameSuffix.orElse("").equals("startup");
    }

    @Override
    public synchronized void append(final LogEvent event) {
        if (aIsStartup) {
            // Keep the startup log events so they can be replayed into the replacement appender
            aStartupLogEvents.add(Log4jLogEvent.createMemento(event));
        }
        // Rollover is checked before writing so that, if the triggering policy fires, the rollover
        // happens first and this event goes to the file that is current after it.
        getManager().checkRollover(event);
        super.append(event);
    }

    public String getFileName() {
        return aAppenderComposite.getFileName();
    }

    public String getFilePattern() {
        return aAppenderComposite.getFilePattern();
    }

    /**
     * Factory method to create an EmmaRollingFileAppender from a Log4j.config file.
     * @param rollingFileAppender
     * @param fileNameSuffix
     * @param secured
     * @return EmmaRollingFileAppender
     */
    @PluginFactory
    public static EmmaRollingFileAppender createAppender(
            @PluginElement("RollingFileAppender") final RollingFileAppender rollingFileAppender,
            @PluginAttribute("fileNameSuffix") final String fileNameSuffix,
            @PluginAttribute("secured") final Boolean secured)
                    throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, GeneralSecurityException, IOException {
        try {
            // The fileNameSuffix attribute must be present, since Optional.of throws
            // NullPointerException on null; an absent secured attribute likewise fails when
            // unboxed.
            return new EmmaRollingFileAppender(rollingFileAppender, Optional.of(fileNameSuffix), secured);
        } catch (Exception vException) {
            // Prints the stack trace to standard error, then rethrows the same exception
            // unchanged.
            vException.printStackTrace();
            throw vException;
        }
    }

    /**
     * Replace this appender with an appender whose file name carries the specified user name instead of the suffix.
     * @param pUsername
     * @param pConfiguration
     * @return EmmaRollingFileAppender
     */
    @Override
    public synchronized EmmaFileAppender replaceWithUsernameAppender(Optional<String> pUsername,
            Configuration pConfiguration) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, GeneralSecurityException, IOException {

        // Note that "setName()" is for disambiguation - it does not set the file name
        String vFilename = getManager().getFileName();
        // Defaults used when there is no suffix: the manager's current, already date-stamped name
        // and pattern.
        String vFilePattern = getManager().getPatternProcessor().getPattern();

        if (aFilenameSuffix.isPresent()) {
            String vReplaceWith = "";
            if (pUsername.isPresent()) {
                vReplaceWith = "_" + pUsername.get();
            }
            // Starts from the wrapped appender's undated names, since the constructor below
            // inserts the date. Example: suffix "startup", file "logs/app_startup.log" and user
            // "user1" give "logs/app_user1.log"; with no user they give "logs/app.log". replaceAll
            // treats "_" + suffix as a regular expression and replaces every match.
            vFilename = aAppenderComposite.getFileName().replaceAll("_" + aFilenameSuffix.get(), vReplaceWith);
            vFilePattern = aAppenderComposite.getFilePattern().replaceAll("_" + aFilenameSuffix.get(), vReplaceWith);
        }

        // Copies every setting of the wrapped appender except file name and pattern; the builder
        // opens its own manager, which the new wrapper's constructor then closes and replaces.
        RollingFileAppender vRollingFileAppender = RollingFileAppender.newBuilder()
                .withFileName(vFilename)
                .withFilePattern(vFilePattern)
                .withAppend(aAppenderComposite.getManager().isAppend())
                .setName(aAppenderComposite.getName())
                .setBufferedIo(aAppenderComposite.getManager().getBufferSize() >= 0)
                .setBufferSize(aAppenderComposite.getManager().getBufferSize())
                .setImmediateFlush(aAppenderComposite.getImmediateFlush())
                .withPolicy(aAppenderComposite.getTriggeringPolicy())
                .withStrategy(aAppenderComposite.getManager().getRolloverStrategy())
                .setLayout(aAppenderComposite.getLayout())
                .setFilter(aAppenderComposite.getFilter())
                .setIgnoreExceptions(aAppenderComposite.ignoreExceptions())
                .withAdvertise(pConfiguration.getAdvertiser() != null)
                .withAdvertiseUri(pConfiguration.getAdvertiser().toString())
                .setConfiguration(pConfiguration)
                .build();

        // The user name becomes the new appender's suffix, so it keeps startup events only if that
        // name is exactly "startup".
        EmmaRollingFileAppender vEmmaRollingFileAppender = new EmmaRollingFileAppender(vRollingFileAppender, pUsername, aSecured);
        vEmmaRollingFileAppender.start();
        // Replays the copies kept by this instance, which is an empty list unless this instance
        // was the startup one; each event passes through the new appender's append and so also
        // through its rollover check.
        aStartupLogEvents.stream().forEach(vEmmaRollingFileAppender::append);
        return vEmmaRollingFileAppender;
    }

    @Override
    public AbstractOutputStreamAppender<? extends OutputStreamManager> getOutputStreamAppender() {
        return this;
    }

    @Override
    public RollingFileManager getRollingFileManager() {
        // Returns the EmmaRollingFileManager built in the constructor, which is a
        // RollingFileManager subclass.
        return getManager();
    }

    /**
     * Removes the log files in correspondence of this appender, i.e. all files in the log directory whose path
     * starts with the current file name without its extension.
     */
    @Override
    public void removeLogFiles() {
        File vBaseFilenameWithExtension = new File(getManager().getFileName());
        // Example: "logs/app_user1_<date>.log" gives the prefix "logs/app_user1_<date>", which
        // also matches rolled files such as "logs/app_user1_<date>-1.log". The name must contain a
        // '.', otherwise substring throws.
        String vFileNameWithoutExtension = vBaseFilenameWithExtension.toString().substring(0, vBaseFilenameWithExtension.toString().lastIndexOf('.'));
        // getParentFile returns null for a bare file name, so the name needs a directory part;
        // Files.list yields paths resolved against that directory, so their strings have the same
        // form as the prefix.
        try (Stream<Path> vFileStream = Files.list(vBaseFilenameWithExtension.getParentFile().toPath());) {
            vFileStream.filter(vPath -> vPath.toString().startsWith(vFileNameWithoutExtension))
                    .forEach(pPath -> {
                        try {
                            // Each file is deleted on its own; one that cannot be deleted is left
                            // in place and the rest are still processed.
                            Files.delete(pPath);
                        } catch (IOException vIoError) {
                            // Ignore, the file remains
                        }
                    });
        } catch (IOException e) {
            // Ignore, no files are removed
        }
    }

    @Override
    public Optional<String> getSuffix() {
        return aFilenameSuffix;
    }
}
