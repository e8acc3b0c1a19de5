package com.sonyericsson.cs.logging;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Contains definitions for preference keys.
 */
@SuppressWarnings("nls")
public final class LogPreferences {

    /**
     * The preference key qualifier.
     */
    private static final String QUALIFIER = "logging";

    /**
     * The log level to use at startup. DEBUG, INFO, WARNING or ERROR.
     */
    public static final PreferenceKey<String> LOG_LEVEL_AT_STARTUP =
            new PreferenceKey<>(QUALIFIER, "startup.log.level", "DEBUG",  PreferenceKey.ScopeType.DEFAULT);

    /**
     * The log level when the program is started as a fx tool.
     */
    public static final PreferenceKey<String> FXTOOL_LOG_LEVEL =
            new PreferenceKey<>(QUALIFIER, "fxtool.log.level", "WRN",  PreferenceKey.ScopeType.DEFAULT);

    /**
     * The name pattern of the log file named used.
     */
    public static final PreferenceKey<String> LOG_FILE_NAME =
            new PreferenceKey<>(QUALIFIER, "log.file.name", "serviceclient",  PreferenceKey.ScopeType.DEFAULT);

    /**
     * Number of days log files are kept before they are deleted (default 60 days).
     */
    public static final PreferenceKey<Integer> LOG_FILE_STORAGE_DAYS =
            new PreferenceKey<>(QUALIFIER, "file.storage.days", 60,  PreferenceKey.ScopeType.DEFAULT);

    /**
     * If true, the log output is sent to the console.
     */
    public static final PreferenceKey<Boolean> LOG_TO_CONSOLE =
            new PreferenceKey<>(QUALIFIER, "console.logging", false,  PreferenceKey.ScopeType.DEFAULT);

    /**
     * If true, the log is encrypted, otherwise it is not.
     */
    public static final PreferenceKey<Boolean> LOG_SECURED =
            new PreferenceKey<>(QUALIFIER, "secured", true,  PreferenceKey.ScopeType.DEFAULT);

    /**
     * If true, a log.html file will be created in the debug bundle.
     */
    public static final PreferenceKey<Boolean> LOG_CREATE_DEBUG_HTML =
            new PreferenceKey<>(QUALIFIER, "create.debug.html", false,  PreferenceKey.ScopeType.DEFAULT);

    private LogPreferences() {
    }
}
