package com.sonyericsson.cs.logging;

import java.util.Optional;

import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.OutputStreamManager;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.config.Configuration;

/**
 * Interface for Emma File appender.
 */
public interface EmmaFileAppender {

    /**
     * If no user has logged in yet and the logger is still logging to the STARTUP log file, this method is used to get
     * an appender configured to log to a file with the username added, instead of STARTUP.
     * 
     * @param pUserName
     *            The username or the USNAME value. May be empty.
     * @param pConfig
     *            The {@link Configuration}
     * @return The EmmaFileAppender that logs to a file including the username.
     */
    EmmaFileAppender replaceWithUsernameAppender(Optional<String> pUserName, Configuration pConfig)
            throws Exception;

    /**
     * Method used for getting the AbstractOutputStreamAppenders that this appender wraps.
     * 
     * @return The AbstractOutputStreamAppender
     */
    AbstractOutputStreamAppender<? extends OutputStreamManager> getOutputStreamAppender();

    /**
     * Gets the logfile <code>fileName</code> pattern.
     * 
     * @return the file name pattern.
     */
    String getFileName();

    /**
     * Returns the suffix of the file that is logged to currently. In case of the startup- logging, the
     * value of the suffix should be equal to {@link EmmaFileAppender#STARTUP}.
     * 
     * @return the suffix or empty optional in case it is not specified.
     */
    Optional<String> getSuffix();

    /**
     * Returns the rollover manager responsible for shifting between log files.
     * 
     * @return the rollover manager.
     */
    RollingFileManager getRollingFileManager();

    /**
     * Triggers deletion of old log files as configured by the {@link LogPreferences#LOG_FILE_STORAGE_DAYS}.
     */
    void removeLogFiles();
    
    /**
     * Suffix used for the startup log file.
     */
    public static final String STARTUP = "startup";
}
