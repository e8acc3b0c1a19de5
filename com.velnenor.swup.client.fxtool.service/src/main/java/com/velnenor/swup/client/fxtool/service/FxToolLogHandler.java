package com.velnenor.swup.client.fxtool.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * The logging handler for the native FxTool code
 */
public class FxToolLogHandler {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private FxToolLogHandler() {

    }

    /**
     * Creates and LineLogger callback that passes along the native log messages to the
     * logging system.
     *
     * @return the registered callback.
     */
    public static Callback createLineLoggerCallback() {
        return new FXTFNCreateLineLoggerCallback() {
            @Override
            public void invoke(String logMessage, Pointer userData) {
                // Trims surrounding whitespace such as a trailing line break. A null message
                // throws inside the callback, and the handler set in FxToolNativeController logs
                // it.
                aLogger.debug(logMessage.trim());
            }
        };
    }

    /** The LineLogger Callback interface. */
    private interface FXTFNCreateLineLoggerCallback extends Callback {
        void invoke(String logMessage, Pointer userData);
    }
}
