package com.sonyericsson.cs.logging;

import com.velnenor.cs.equinox.preferences.EquinoxPreferenceStorageImpl;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.swup.ma.logging.adapter.EmmaLoggerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescription;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.eclipse.core.runtime.Platform;
import org.slf4j.LoggerFactory;
import org.slf4j.ext.LoggerWrapper;

/**
 * LoggingHandler.
 */
public final class LoggingHandler {

    private LoggingHandler() {
    }

    private static final ConcurrentMap<String, LoggerInterface> LOGGERS = new ConcurrentHashMap<>();

    /**
     * Index in the stack trace of the class calling the logger factory.
     */
    private static final int STACK_TRACE_INDEX_FACTORY = 1;

    private static boolean isInitialized;

    private static final String EMMA_APPENDER_NAME = "emma";

    private static boolean aCreateDebugHtml = false;


    /**
     * The timestamp in milliseconds at the time this class was loaded.
     */
    public static final long STARUP_TIMESTAMP_MILLIS = System.currentTimeMillis();

    /**
     * Creates a logger for the calling class.
     * @return the logger
     */
    public static LoggerInterface createLogger() {
        StackTraceElement[] vStackTrace = new Throwable().getStackTrace();
        String vClassName = vStackTrace[STACK_TRACE_INDEX_FACTORY].getClassName();
        return createLogger(vClassName);
    }

    /**
     * Creates a logger for the specified class.
     * @param pClass
     *            the class to create logger for.
     * @return the logger
     */
    public static LoggerInterface createLogger(Class<?> pClass) {
        return createLogger(pClass.getName());
    }

    /**
     * Creates a logger for the specified logger name.
     * @param pName
     *            the name of logger.
     * @return the logger
     */
    public static LoggerInterface createLogger(String pName) {
        init();
        LoggerWrapper vLoggerWrapper = new LoggerWrapper(LoggerFactory.getLogger(pName), EmmaLoggerAdapter.class.getCanonicalName());
        LOGGERS.computeIfAbsent(pName, s -> new EmmaLoggerAdapter(vLoggerWrapper));
        return LOGGERS.get(pName);
    }

    /**
     * Set the username to be appended to the logfile.
     * @param pUserName If present the username, otherwise empty.
     * @throws Exception if rollover fails
     */
    public static synchronized void setUsername(Optional<String> pUserName) throws Exception {
        Optional<EmmaFileAppender> vCurrentEmmaFileAppenderOptional = getEmmaFileAppender();
        if(!vCurrentEmmaFileAppenderOptional.isPresent()) {
            return;
        }
        EmmaFileAppender vCurrentEmmaFileAppender = vCurrentEmmaFileAppenderOptional.get();
        // Only replace the appender while still logging to the startup log.
        if(!vCurrentEmmaFileAppender.getSuffix().isPresent()
                || !vCurrentEmmaFileAppender.getSuffix().get().equals(EmmaFileAppender.STARTUP)) {
            return;
        }

        // Do rollover actions for startup log.
        runRolloverActions(vCurrentEmmaFileAppender);


        // Replace the startup appender with one that logs to a file including the username.
        LoggerContext vContext = (LoggerContext) LogManager.getContext(false);

        XmlConfiguration vConfig = (XmlConfiguration) vContext.getConfiguration();
        EmmaFileAppender vEmmaRollingFileAppender =
                vCurrentEmmaFileAppender.replaceWithUsernameAppender(pUserName, vContext.getConfiguration());
        LoggerConfig vRootLogger = vConfig.getRootLogger();
        vRootLogger.removeAppender(EMMA_APPENDER_NAME);
        vConfig.removeAppender(EMMA_APPENDER_NAME);

        vConfig.addAppender(vEmmaRollingFileAppender.getOutputStreamAppender());
        // Link the new appender to the root logger so logging through LoggerInterface reaches it.
        vRootLogger.addAppender(vEmmaRollingFileAppender.getOutputStreamAppender(), null, null);
        vCurrentEmmaFileAppender.removeLogFiles();
        vContext.updateLoggers();
    }

    private static void runRolloverActions(EmmaFileAppender pEmmaFileAppender) {
        RollingFileManager vRollingFileManager = pEmmaFileAppender.getRollingFileManager();
        RolloverDescription vRolloverDescription = vRollingFileManager.getRolloverStrategy().rollover(vRollingFileManager);
        if(vRolloverDescription == null) {
            // If description is null, no rollover action will be done.
            return;
        }
        // Run the asynchronous rollover action in the background.
        Action vAction = vRolloverDescription.getAsynchronous();
        if(vAction == null) {
            return;
        }
        ExecutorService vExecutor = Executors.newSingleThreadExecutor();
        vExecutor.submit(
                () -> {
                    try {
                        vAction.execute();
                    } catch (IOException e) {
                        // Ignored.
                    }
                }
                );
        vExecutor.shutdown();
    }

    /**
     * @return if the configuration contains an {@link EmmaFileAppender} then that appender is returned.
     */
    private static Optional<EmmaFileAppender> getEmmaFileAppender() {

        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        Optional<Appender> oEmmaFileAppender = config.getAppenders().values().stream()
                .filter(appender -> appender instanceof EmmaFileAppender)
                .findAny();
        return oEmmaFileAppender.flatMap(LoggingHandler::convertToEmmaFileAppender);
    }

    /**
     * Converts Appender to EmmaFileAppender if appender is instance of EmmaFileAppender.
     * @param pAppender
     *        to convert
     * @return EmmaFileAppender or empty optional.
     */
    private static Optional<EmmaFileAppender> convertToEmmaFileAppender(Appender pAppender) {
        if(pAppender instanceof EmmaFileAppender) {
            return Optional.of((EmmaFileAppender) pAppender);
        }
        return Optional.empty();
    }


    /**
     * Sets the logging level on the root(global) logger with the level.
     * @param pLevel The log level to set.
     */
    public static void setLoggingLevel(Level pLevel) {
        LoggerContext vLoggerContext = (LoggerContext) LogManager.getContext(false);
        Configuration vConfiguration = vLoggerContext.getConfiguration();
        LoggerConfig vRootLogger = vConfiguration.getRootLogger();
        vRootLogger.setLevel(pLevel);
        vLoggerContext.updateLoggers();
    }

    /**
     * Returns the logging level for the global logger group.
     * @return the level.
     */
    public static Level getLoggingLevel() {
        LoggerContext vLoggerContext = (LoggerContext) LogManager.getContext(false);
        Configuration vConfiguration = vLoggerContext.getConfiguration();
        LoggerConfig vRootLogger = vConfiguration.getRootLogger();
        return vRootLogger.getLevel();
    }

    private static synchronized void init() {
        if (!isInitialized) {
            setupLogDir();

            PreferenceStorage vStore = new EquinoxPreferenceStorageImpl(Platform.getPreferencesService());

            String vSecureData = Boolean.toString(vStore.getBooleanValue(LogPreferences.LOG_SECURED));
            String vLogToConsole = Boolean.toString(vStore.getBooleanValue(LogPreferences.LOG_TO_CONSOLE));
            String vLogNamePrefix = vStore.getStringValue(LogPreferences.LOG_FILE_NAME);
            String vNbrDaysToStoreFiles = Integer.toString(vStore.getIntegerValue(LogPreferences.LOG_FILE_STORAGE_DAYS));
            String vLogLevel = vStore.getStringValue(LogPreferences.LOG_LEVEL_AT_STARTUP);
            aCreateDebugHtml = vStore.getBooleanValue(LogPreferences.LOG_CREATE_DEBUG_HTML);

            System.setProperty("logSaveDays", vNbrDaysToStoreFiles);
            System.setProperty("logEmmaAppenderName", EMMA_APPENDER_NAME);
            System.setProperty("logFileUserName", EmmaFileAppender.STARTUP);
            System.setProperty("logToConsole", vLogToConsole);
            System.setProperty("logFilePrefix", vLogNamePrefix);
            System.setProperty("logFileDatePattern", "yyyy-MM-dd_HH.mm.ss");
            System.setProperty("logLevel", vLogLevel);
            System.setProperty("logSecured", vSecureData);

            System.setProperty("Log4jContextSelector", "org.apache.logging.log4j.core.selector.BasicContextSelector");
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.core.impl.Log4jContextFactory");
            System.setProperty("Log4jLogEventFactory", "org.apache.logging.log4j.core.impl.DefaultLogEventFactory");

            // Under OSGi only this bundle's class loader sees log4j2.xml and the classes named above.
            ClassLoader vContextClassLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(LoggingHandler.class.getClassLoader());
            try {
                LogManager.getContext(false);
            } finally {
                Thread.currentThread().setContextClassLoader(vContextClassLoader);
            }

            isInitialized = true;
        }
    }

    /**
     * The initial value will be false but the value is configurable, e g with log.html.
     * @return True if a log.html will be created in the debug bundle.
     */
    public static boolean getCreateDebugHtml() {
        return aCreateDebugHtml;
    }

    /**
     * Switches away from the startup log file if it is still in use. Errors are ignored.
     */
    public static void shutdown() {
        try {
            setUsername(Optional.empty());
        } catch(Exception vE) {
            // Do nothing.
        }
    }

    private static void setupLogDir() {
        String vConfigurationArea = System.getProperty("osgi.configuration.area");
        if (vConfigurationArea == null) {
            vConfigurationArea = "";
        }
        vConfigurationArea = vConfigurationArea.replace("file:", "");
        File vBaseDir = new File(vConfigurationArea, "..");
        File vLogDir = new File(vBaseDir, "log");
        if (!vLogDir.exists()) {
            vLogDir.mkdirs();
        }

        // Set system properties for referencing the log dir in the logging configuration.
        System.setProperty("logBaseDir", vBaseDir.getAbsolutePath());
        System.setProperty("logDirName", "log");
    }
}
