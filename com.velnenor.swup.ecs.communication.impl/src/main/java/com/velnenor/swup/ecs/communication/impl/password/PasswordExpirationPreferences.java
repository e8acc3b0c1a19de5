package com.velnenor.swup.ecs.communication.impl.password;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.util.concurrent.TimeUnit;

/**
 * Preference keys used by the password expiration monitor.
 */
public final class PasswordExpirationPreferences
{
    private static final String THREAD_PERIOD_SECONDS_KEY = "thread.period.seconds";

    private static final String THREAD_DELAY_SECONDS_KEY = "thread.delay.seconds";

    private static final String INTERVAL_SECONDS_KEY = "interval.seconds";

    /**
     * The threshold must stay below the monitor's 180-day maximum, or an unknown expiration would
     * give notifications.
     */
    private static final String THRESHOLD_SECONDS_KEY = "threshold.seconds";

    private static final String QUALIFIER_PASSWORD_EXPIRATION = "password.expiration";

    /** Threshold in seconds below which the user is told that the password expires. */
    public static final PreferenceKey<Long> EXPIRATION_THRESHOLD_SECONDS = new PreferenceKey<Long>(
        QUALIFIER_PASSWORD_EXPIRATION, THRESHOLD_SECONDS_KEY,
        TimeUnit.DAYS.toSeconds(14), PreferenceKey.ScopeType.DEFAULT);

    /** Interval in seconds between two expiration notifications. */
    public static final PreferenceKey<Long> EXPIRATION_REMINDER_INTERVAL_SECONDS = new PreferenceKey<Long>(
        QUALIFIER_PASSWORD_EXPIRATION, INTERVAL_SECONDS_KEY,
        TimeUnit.DAYS.toSeconds(1), PreferenceKey.ScopeType.DEFAULT);

    /** Executor delay in seconds. ({@link PasswordExpirationMonitor#start}) */
    public static final PreferenceKey<Long> THREAD_DELAY_SECONDS = new PreferenceKey<Long>(
        QUALIFIER_PASSWORD_EXPIRATION, THREAD_DELAY_SECONDS_KEY,
        TimeUnit.MINUTES.toSeconds(1), PreferenceKey.ScopeType.DEFAULT);

    /** Executor period in seconds. ({@link PasswordExpirationMonitor#start}) */
    public static final PreferenceKey<Long> THREAD_PERIOD_SECONDS = new PreferenceKey<Long>(
        QUALIFIER_PASSWORD_EXPIRATION, THREAD_PERIOD_SECONDS_KEY,
        TimeUnit.HOURS.toSeconds(1), PreferenceKey.ScopeType.DEFAULT);

    private PasswordExpirationPreferences()
    {
        // Utility class should not have a public or default constructor
    }
}
