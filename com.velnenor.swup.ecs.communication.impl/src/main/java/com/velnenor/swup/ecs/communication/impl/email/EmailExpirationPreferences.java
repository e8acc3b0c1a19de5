package com.velnenor.swup.ecs.communication.impl.email;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.util.concurrent.TimeUnit;

/**
 * Preference keys used by the email expiration monitor.
 *
 */
public final class EmailExpirationPreferences
{
    /**
     * Defaults: period 1 hour (3600 s), delay 1 minute (60 s), interval 1 day (86400 s), threshold
     * 25 days (2,160,000 s).
     */
    private static final String THREAD_PERIOD_SECONDS_KEY = "thread.period.seconds";

    private static final String THREAD_DELAY_SECONDS_KEY = "thread.delay.seconds";

    private static final String INTERVAL_SECONDS_KEY = "interval.seconds";

    /**
     * The threshold must stay below the monitor's 395-day maximum, or an unset expiration would
     * fall in reminder range.
     */
    private static final String THRESHOLD_SECONDS_KEY = "threshold.seconds";

    /**
     * Every key below uses this qualifier, so each setting is identified by this qualifier
     * together with its key name.
     */
    private static final String QUALIFIER_EMAIL_EXPIRATION = "email.expiration";

    /** Threshold in seconds
     *  to define reminder range. ({@link EmailExpirationMonitor#isInReminderRange}) */
    public static final PreferenceKey<Long> EXPIRATION_THRESHOLD_SECONDS = new PreferenceKey<Long>(
        QUALIFIER_EMAIL_EXPIRATION, THRESHOLD_SECONDS_KEY,
        TimeUnit.DAYS.toSeconds(25), PreferenceKey.ScopeType.DEFAULT);

    /** Interval in seconds
     *  for posting next expiration event. ({@link EmailExpirationMonitor#isNotificationExpected}) */
    public static final PreferenceKey<Long> EXPIRATION_REMINDER_INTERVAL_SECONDS = new PreferenceKey<Long>(
        QUALIFIER_EMAIL_EXPIRATION, INTERVAL_SECONDS_KEY,
        TimeUnit.DAYS.toSeconds(1), PreferenceKey.ScopeType.DEFAULT);

    /** Executor delay in seconds. ({@link EmailExpirationMonitor#start}) */
    public static final PreferenceKey<Long> THREAD_DELAY_SECONDS = new PreferenceKey<Long>(
        QUALIFIER_EMAIL_EXPIRATION, THREAD_DELAY_SECONDS_KEY,
        TimeUnit.MINUTES.toSeconds(1), PreferenceKey.ScopeType.DEFAULT);

    /** Executor period in seconds. ({@link EmailExpirationMonitor#start}) */
    public static final PreferenceKey<Long> THREAD_PERIOD_SECONDS = new PreferenceKey<Long>(
        QUALIFIER_EMAIL_EXPIRATION, THREAD_PERIOD_SECONDS_KEY,
        TimeUnit.HOURS.toSeconds(1), PreferenceKey.ScopeType.DEFAULT);

    private EmailExpirationPreferences()
    {
        // Utility class should not have a public or default constructor
    }
}
