package com.sonyericsson.cs.logging;

import java.util.Optional;

/**
 *
 * Logger interface class with improved capabilities.
 */
public interface LoggerInterface {

    /**
     * Returns whether this Logger is enabled for the TRACE level.
     * @return whether this Logger is enabled for TRACE.
     */
    boolean isTraceEnabled();

    /**
     * Logs a message object with the TRACE level.
     * @param pMessage the message string to be logged
     */
    void trace(String pMessage);

    /**
     * Logs an exception (throwable) at the TRACE level.
     * @param pT the exception.
     */
    void trace(Throwable pT);

    /**
     * Logs a message with an exception at the TRACE level.
     * @param pMessage the message to log.
     * @param pT the exception
     */
    void trace(String pMessage, Throwable pT);
    
    /**
     * Logs a message object with the DEBUG level.
     * @param pMessage
     *            the message string to be logged
     */
    void debug(String pMessage);

    /**
     * Logs a message object with the INFO level.
     * @param pMessage
     *            the message string to be logged
     */
    void info(String pMessage);

    /**
     * Logs a message object with the WARN level.
     * @param pCode
     *            the errorcode
     * @param pMessage
     *            the message
     */
    void warn(ErrorCode pCode, String pMessage);

    /**
     * Logs a message object with the WARN level.
     * @param pCode The errorcode
     * @param pMessage The message
     * @param pException Exception
     */
    void warn(ErrorCode pCode, String pMessage, Throwable pException);

    /**
     * Logs a message object with the WARN level.
     * @param pMessage the message string to be logged
     */
    void warn(String pMessage);

    /**
     * Log an exception (throwable) at the WARN level with an accompanying message.
     * @param pMessage the message accompanying the exception
     * @param pT the exception (throwable) to log
     */
    void warn(String pMessage, Throwable pT);

    /**
     * Log an exception (throwable) at the ERROR level with an accompanying message.
     * @param pCode The errorcode
     * @param pMessage The message
     * @param pException Exception to be logged
     */
    void error(ErrorCode pCode, String pMessage, Throwable pException);

    /**
     * Logs a message object with the ERROR level.
     * @param pCode The errorcode
     * @param pMessage The message
     */
    void error(ErrorCode pCode, String pMessage);

    /**
     * Log an exception (throwable) at the ERROR level with an accompanying message.
     * @param pMessage the message accompanying the exception
     * @param pT the exception
     */
    void error(String pMessage, Throwable pT);

    /**
     * Logs a message object with the ERROR level.
     * @param pMessage the message string to be logged
     */
    void error(String pMessage);

    /**
     * Request a rollover of the log file.
     * @return The directory of the log file, null if rollover did not occur.
     */
    String rollover();
    
    /**
     * Emma markers for subjects inside aCabinet application.
     */
    public enum EmmaMarker {
        /**
         * device removed.
         */
        DEVICE_REMOVED;
    }

    /**
     * Logs a message object with the debug level.
     * @param pEmmaMarker marker object to filter for messages.
     * @param pMessage the message string to be logged.
     */
    void debug(EmmaMarker pEmmaMarker, String pMessage);
    
    /**
     * Logs a message object with the info level.
     * @param pEmmaMarker marker object to filter for messages.
     * @param pMessage the message string to be logged.
     */
    void info(EmmaMarker pEmmaMarker, String pMessage);
    
    /**
     * Logs a message object with the error level.
     * @param pEmmaMarker marker object to filter for messages.
     * @param pMessage the message string to be logged.
     */
    void error(EmmaMarker pEmmaMarker, String pMessage);

    /**
     * Logs a message object with the warn level.
     * @param pEmmaMarker marker object to filter for messages.
     * @param pMessage the message string to be logged.
     */
    void warn(EmmaMarker pEmmaMarker, String pMessage);

    /**
     * Logs a message at the DEBUG level with the string containing a single parameter.
     * @param pMessage
     *            the message to log
     * @param pParam
     *            the parameter to be inserted into the message
     */
    void debug(String pMessage, Object pParam);

    /**
     * Logs a message at the DEBUG level with the string containing two parameters.
     * @param pMessage
     *            the message to log
     * @param pParam
     *            the 1st parameter to be inserted into the message
     * @param pParam2
     *            the 2nd parameter to be inserted into the message
     */
    void debug(String pMessage, Object pParam, Object pParam2);

    /**
     * Logs a message at the DEBUG level with the string containing parameters.
     * @param pMessage
     *            the message to log
     * @param pParams
     *            to be inserted into the message
     */
    void debug(String pMessage, Object... pParams);

    /**
     * Log an exception (throwable) at the DEBUG level with an accompanying message.
     * @param pMessage
     *            the message accompanying the exception
     * @param pT
     *            the exception (throwable) to log
     */
    void debug(String pMessage, Throwable pT);

    /**
     * Logs a message at the INFO level with the string containing a single parameter.
     * @param pMessage
     *            the message to log
     * @param pParam
     *            the parameter to be inserted into the message
     */
    void info(String pMessage, Object pParam);

    /**
     * Logs a message at the INFO level with the string containing two parameters.
     * @param pMessage
     *            the message to log
     * @param pParam
     *            the 1st parameter to be inserted into the message
     * @param pParam2
     *            the 2nd parameter to be inserted into the message
     */
    void info(String pMessage, Object pParam, Object pParam2);

    /**
     * Logs a message at the INFO level with the string containing parameters.
     * @param pMessage
     *            the message to log
     * @param pParams
     *            to be inserted into the message
     */
    void info(String pMessage, Object... pParams);

    /**
     * Log an exception (throwable) at the INFO level with an accompanying message.
     * @param pMessage
     *            the message accompanying the exception
     * @param pT
     *            the exception (throwable) to log
     */
    void info(String pMessage, Throwable pT);

    /**
     * Logs a message object with the WARN level.
     * @param pCode
     *            The errorcode
     * @param pFormat
     *            The message format
     * @param pParam
     *            The parameter to be inserted into the message
     */
    void warn(ErrorCode pCode, String pFormat, Object pParam);

    /**
     * Logs a message object with the WARN level.
     * @param pCode
     *            The errorcode
     * @param pFormat
     *            The message format
     * @param pParams
     *            The parameters to be inserted into the message
     */
    void warn(ErrorCode pCode, String pFormat, Object pParams, Object pParams2);

    /**
     * Logs a message object with the WARN level.
     * @param pCode
     *            The errorcode
     * @param pMessage
     *            The message format
     * @param pParams
     *            to be inserted into the message
     */
    void warn(ErrorCode pCode, String pMessage, Object... pParams);

    /**
     * Logs a message object with the ERROR level.
     * @param pCode the errorcode
     * @param pFormat the message format
     * @param pParam the parameter to be inserted into the message
     */
    void error(ErrorCode pCode, String pFormat, Object pParam);

    /**
     * Logs a message object with the ERROR level.
     * @param pCode the errorcode
     * @param pFormat the message format
     * @param pParams the parameters to be inserted into the message
     */
    void error(ErrorCode pCode, String pFormat, Object pParams, Object pParams2);

    /**
     * Logs a message object with the ERROR level.
     * @param pCode The errorcode
     * @param pMessage The message format
     * @param pParams to be inserted into the message
     */
    void error(ErrorCode pCode, String pMessage, Object... pParams);

    /**
     * Binds a unique session identifier
     * to the current thread.
     * Must be called when logging within a new thread.
     * @param pSessionIdentifier
     *            the session identifier
     */
    void bindToSession(String pSessionIdentifier);

    /**
     * Returns an optional containing a session identifier, if any.
     * @return a session identifier, if any.
     */
    Optional<String> getSession();

    /**
     * Adds an message to the current session to be reported as log.
     * @param pMessage An message.
     */
    void reportSessionExitState(String pMessage);

    /**
     * Removes session bindings for current session.
     */
    void removeSessionBindings();

    /**
     * Allows log all message in the current thread independent of any subsequent bindToSession execution in the thread.
     */
    void bindToAllSessions();

}
