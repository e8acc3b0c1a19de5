/*
 * Forwards each logging call to a wrapped slf4j logger. Where an error code is given, it is put in
 * brackets in front of the message or format string, and marker enums become slf4j markers by
 * name. Session binding lives in the per-thread MDC under one key: bindToAllSessions pins the
 * thread to "*", and bindToSession leaves that alone until removeSessionBindings clears the key.
 * rollover reaches past slf4j into the running log4j configuration, rolls the first
 * EmmaFileAppender it finds and returns the folder of that appender's file.
 */
package com.velnenor.swup.ma.logging.adapter;

import com.sonyericsson.cs.logging.EmmaFileAppender;
import com.sonyericsson.cs.logging.ErrorCode;
import com.sonyericsson.cs.logging.LoggerInterface;

import java.io.File;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.slf4j.MDC;
import org.slf4j.MarkerFactory;
import org.slf4j.ext.LoggerWrapper;

/**
 * {@link LoggerInterface} over an slf4j logger. An error code is written in front of its message;
 * the session that the current thread is bound to is kept in the MDC under {@link #SESSION_KEY}.
 */
public class EmmaLoggerAdapter implements LoggerInterface {

    /**
     * The MDC key of the session that the current thread logs for.
     */
    public static final String SESSION_KEY = "session";

    /**
     * The session value of a thread that logs for all sessions.
     */
    public static final String ALL_SESSIONS = "*";

    /**
     * Every method delegates here; the adapter keeps no other state, since session data lives in
     * the MDC of the calling thread.
     */
    private final LoggerWrapper aLogger;

    /**
     * @param pLogger the slf4j logger, wrapped so that the caller's location is logged.
     */
    public EmmaLoggerAdapter(LoggerWrapper pLogger) {
        aLogger = pLogger;
    }

    /**
     * The code's toString is used through string concatenation: for
     * CommunicationManagerErrorCodes.EC_BC_008 and "Not logged in" the result is "[EC_BC_008] Not
     * logged in", and a null code gives "[null] Not logged in". A format keeps its {} placeholders
     * intact behind the prefix, so the parameter overloads below still fill them.
     */
    private static String withCode(ErrorCode pCode, String pMessage) {
        return "[" + pCode + "] " + pMessage;
    }

    @Override
    public boolean isTraceEnabled() {
        return aLogger.isTraceEnabled();
    }

    @Override
    public void trace(String pMessage) {
        aLogger.trace(pMessage);
    }

    @Override
    public void trace(Throwable pT) {
        // String.valueOf turns a null exception message into the text "null", so the logged
        // message itself is never null; the throwable is passed last so its stack trace is logged
        // too.
        aLogger.trace(String.valueOf(pT.getMessage()), pT);
    }

    @Override
    public void trace(String pMessage, Throwable pT) {
        aLogger.trace(pMessage, pT);
    }

    @Override
    public void debug(String pMessage) {
        aLogger.debug(pMessage);
    }

    @Override
    public void info(String pMessage) {
        aLogger.info(pMessage);
    }

    @Override
    public void warn(ErrorCode pCode, String pMessage) {
        aLogger.warn(withCode(pCode, pMessage));
    }

    @Override
    public void warn(ErrorCode pCode, String pMessage, Throwable pException) {
        aLogger.warn(withCode(pCode, pMessage), pException);
    }

    @Override
    public void warn(String pMessage) {
        aLogger.warn(pMessage);
    }

    @Override
    public void warn(String pMessage, Throwable pT) {
        aLogger.warn(pMessage, pT);
    }

    @Override
    public void error(ErrorCode pCode, String pMessage, Throwable pException) {
        aLogger.error(withCode(pCode, pMessage), pException);
    }

    @Override
    public void error(ErrorCode pCode, String pMessage) {
        aLogger.error(withCode(pCode, pMessage));
    }

    @Override
    public void error(String pMessage, Throwable pT) {
        aLogger.error(pMessage, pT);
    }

    @Override
    public void error(String pMessage) {
        aLogger.error(pMessage);
    }

    @Override
    public String rollover() {
        // The cast to the log4j-core LoggerContext holds only when log4j-core backs LogManager;
        // otherwise it throws ClassCastException.
        LoggerContext vContext = (LoggerContext) LogManager.getContext(false);
        for (Appender vAppender : vContext.getConfiguration().getAppenders().values()) {
            // Only the first EmmaFileAppender met in the appender map is rolled, because the
            // method returns as soon as it has handled one.
            if (vAppender instanceof EmmaFileAppender) {
                RollingFileManager vManager = ((EmmaFileAppender) vAppender).getRollingFileManager();
                vManager.rollover();
                // The file name may be relative, so it is made absolute before the parent is
                // taken: logs/emma.log under working folder /opt/app gives /opt/app/logs.
                return new File(vManager.getFileName()).getAbsoluteFile().getParent();
            }
        }
        // Null means no EmmaFileAppender is configured and nothing was rolled.
        return null;
    }

    @Override
    public void debug(EmmaMarker pEmmaMarker, String pMessage) {
        // The marker is looked up by the enum constant's name, so a filter or layout in the
        // logging configuration matches on that name.
        aLogger.debug(MarkerFactory.getMarker(pEmmaMarker.name()), pMessage);
    }

    @Override
    public void info(EmmaMarker pEmmaMarker, String pMessage) {
        aLogger.info(MarkerFactory.getMarker(pEmmaMarker.name()), pMessage);
    }

    @Override
    public void error(EmmaMarker pEmmaMarker, String pMessage) {
        aLogger.error(MarkerFactory.getMarker(pEmmaMarker.name()), pMessage);
    }

    @Override
    public void warn(EmmaMarker pEmmaMarker, String pMessage) {
        aLogger.warn(MarkerFactory.getMarker(pEmmaMarker.name()), pMessage);
    }

    @Override
    public void debug(String pMessage, Object pParam) {
        aLogger.debug(pMessage, pParam);
    }

    @Override
    public void debug(String pMessage, Object pParam, Object pParam2) {
        aLogger.debug(pMessage, pParam, pParam2);
    }

    @Override
    public void debug(String pMessage, Object... pParams) {
        aLogger.debug(pMessage, pParams);
    }

    @Override
    public void debug(String pMessage, Throwable pT) {
        aLogger.debug(pMessage, pT);
    }

    @Override
    public void info(String pMessage, Object pParam) {
        aLogger.info(pMessage, pParam);
    }

    @Override
    public void info(String pMessage, Object pParam, Object pParam2) {
        aLogger.info(pMessage, pParam, pParam2);
    }

    @Override
    public void info(String pMessage, Object... pParams) {
        aLogger.info(pMessage, pParams);
    }

    @Override
    public void info(String pMessage, Throwable pT) {
        aLogger.info(pMessage, pT);
    }

    @Override
    public void warn(ErrorCode pCode, String pFormat, Object pParam) {
        // The code goes into the format itself; pParam still fills the first {} because the prefix
        // contains no placeholder.
        aLogger.warn(withCode(pCode, pFormat), pParam);
    }

    @Override
    public void warn(ErrorCode pCode, String pFormat, Object pParams, Object pParams2) {
        aLogger.warn(withCode(pCode, pFormat), pParams, pParams2);
    }

    @Override
    public void warn(ErrorCode pCode, String pMessage, Object... pParams) {
        aLogger.warn(withCode(pCode, pMessage), pParams);
    }

    @Override
    public void error(ErrorCode pCode, String pFormat, Object pParam) {
        aLogger.error(withCode(pCode, pFormat), pParam);
    }

    @Override
    public void error(ErrorCode pCode, String pFormat, Object pParams, Object pParams2) {
        aLogger.error(withCode(pCode, pFormat), pParams, pParams2);
    }

    @Override
    public void error(ErrorCode pCode, String pMessage, Object... pParams) {
        aLogger.error(withCode(pCode, pMessage), pParams);
    }

    /**
     * Binds the current thread to the session, unless it logs for all sessions.
     */
    @Override
    public void bindToSession(String pSessionIdentifier) {
        // MDC values are per thread, so only the calling thread is affected. After
        // bindToAllSessions, bindToSession("42") keeps "*"; after removeSessionBindings, the same
        // call stores "42".
        if (!ALL_SESSIONS.equals(MDC.get(SESSION_KEY))) {
            MDC.put(SESSION_KEY, pSessionIdentifier);
        }
    }

    @Override
    public Optional<String> getSession() {
        // Empty when the thread is not bound; a thread bound to all sessions yields "*".
        return Optional.ofNullable(MDC.get(SESSION_KEY));
    }

    @Override
    public void reportSessionExitState(String pMessage) {
        // An unbound thread logs "-" for the session, as in "Session - exit state: done"; a bound
        // one gives "Session 42 exit state: done".
        aLogger.info("Session " + getSession().orElse("-") + " exit state: " + pMessage);
    }

    @Override
    public void removeSessionBindings() {
        // Removing the key, rather than putting a value, is what lets a thread pinned to "*" be
        // bound to a single session again.
        MDC.remove(SESSION_KEY);
    }

    @Override
    public void bindToAllSessions() {
        // Overwrites any single-session binding; from then on bindToSession has no effect on this
        // thread.
        MDC.put(SESSION_KEY, ALL_SESSIONS);
    }
}
