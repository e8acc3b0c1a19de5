package com.sonyericsson.cs.logging;

/**
 * class for handle the native debug blueprint to Emma logger.
 *
 */
@SuppressWarnings("nls")
public class NativeLogger {
    private LoggerInterface aLogger = null;
    
    /**
     * Constructor.
     * Log category is given as an input.
     * 
     * @param pLoggerName String The loggername used by Logger instance 
     */
    public NativeLogger(String pLoggerName) {
        if (pLoggerName != null) {
            aLogger = LoggingHandler.createLogger(pLoggerName);
        } else {
            aLogger = LoggingHandler.createLogger(getClass().getName());
        }
    }

    /**
     * Logs a message with TRACE level.
     * @param pMessage message to log
     */
    public void trace(String pMessage) {
        aLogger.trace(pMessage);
    }

    /**
     * Logs a message with DEBUG level.
     * @param pMessage message to log
     */
    public void debug(String pMessage) {
        aLogger.debug(pMessage);
    }

    /**
     * Logs a message with INFO level.
     * @param pMessage message to log
     */
    public void info(String pMessage) {
        aLogger.info(pMessage);
    }

    /**
     * Logs a message with WARN level.
     * @param pMessage message to log
     * @param pThrowable exception
     */
    public void warn(String pMessage, Throwable pThrowable) {
        aLogger.warn(pMessage, pThrowable);
    }
    
    /**
     * Logs a message with ERROR level.
     * @param pMessage message to log
     * @param pException exception
     */
    public void error(String pMessage, Throwable pException) {
        aLogger.error(pMessage, pException);
    }

    /**
     * Logs a message with ERROR level, prefixed with "FATAL: ".
     * @param pMessage message to log
     * @param pException exception
     */
    public void fatal(String pMessage, Throwable pException) {
        aLogger.error("FATAL: " + pMessage, pException);
    }

}
