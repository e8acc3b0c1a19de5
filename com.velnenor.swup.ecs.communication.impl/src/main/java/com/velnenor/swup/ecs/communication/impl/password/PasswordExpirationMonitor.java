/*
 * Singleton that tracks when the user's password expires and warns about it. A single-thread
 * scheduler, started by start and stopped by shutdown, runs a periodic check. The check works out
 * how many seconds remain and, if a reminder is due, posts a PasswordExpirationEvent, or a
 * ChangePasswordEvent once the time has passed. getPasswordExpiration makes the same decision for
 * a caller on demand and records it as a notification. Both paths hold the instance lock because
 * they share the last notification time. A connection-event listener, registered only while the
 * monitor runs, keeps an online flag; while running, reminders go out only when online.
 */
package com.velnenor.swup.ecs.communication.impl.password;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.shared.login.LoginErrorStatus;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.ChangePasswordEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.PasswordExpirationEvent;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Monitors the countdown to password expiration.
 */
public final class PasswordExpirationMonitor
{
    private static final LoggerInterface LOGGER = LoggingHandler.createLogger();

    /**
     * These four values are read from preference storage in the static block below. They are only
     * used when methods run, so building INSTANCE earlier in class initialization does not depend
     * on them.
     */
    private static final long EXPIRATION_THRESHOLD_SECONDS;
    private static final long EXPIRATION_REMINDER_INTERVAL_SECONDS;

    // Max is 180 days (6 months)
    private static final long EXPIRATION_MAX_SECONDS = TimeUnit.DAYS.toSeconds( 180 );

    private static final long EXECUTOR_DELAY_SECONDS;
    private static final long EXECUTOR_PERIOD_SECONDS;

    /**
     * Expiration as an absolute epoch time in seconds. It is empty until setPasswordExpiresIn is
     * called, and emptied again by shutdown.
     */
    private volatile Optional<Long> aExpirationTimeSeconds = Optional.empty();
    /**
     * Epoch second of the last reminder. While empty it counts as 0, so the interval test passes
     * for the first reminder.
     */
    private volatile Optional<Long> aPreviousNotificationTimeSeconds = Optional.empty();
    private volatile boolean aIsRunning = false;
    private volatile boolean aIsOnline = false;

    private ScheduledExecutorService aScheduledExecutorService = null;

    private EventListener aEventListener = null;

    private static final PasswordExpirationMonitor INSTANCE = new PasswordExpirationMonitor();

    private PasswordExpirationMonitor()
    {
        // Empty
    }

    static
    {
        PreferenceStorage vPreferenceStorage = PreferenceStorageProvider.getStorageService();
        EXPIRATION_THRESHOLD_SECONDS = vPreferenceStorage
            .getLongValue( PasswordExpirationPreferences.EXPIRATION_THRESHOLD_SECONDS );
        EXPIRATION_REMINDER_INTERVAL_SECONDS = vPreferenceStorage
            .getLongValue( PasswordExpirationPreferences.EXPIRATION_REMINDER_INTERVAL_SECONDS );
        EXECUTOR_DELAY_SECONDS = vPreferenceStorage
            .getLongValue( PasswordExpirationPreferences.THREAD_DELAY_SECONDS );
        EXECUTOR_PERIOD_SECONDS = vPreferenceStorage
            .getLongValue( PasswordExpirationPreferences.THREAD_PERIOD_SECONDS );
    }

    public static PasswordExpirationMonitor getInstance()
    {
        return INSTANCE;
    }

    /**
     * Stops the monitor thread.
     */
    public void shutdown()
    {
        if( aIsRunning )
        {
            LOGGER.debug( "Stopping password expiration monitor thread." );

            // shutdownNow cannot be undone, so the executor is set to null. A later start then
            // creates a new executor instead of scheduling on a dead one.
            aScheduledExecutorService.shutdownNow();
            aScheduledExecutorService = null;
            aIsRunning = false;

            aExpirationTimeSeconds = Optional.empty();

            unregisterEventHandler();
            // The online flag is reset here. After a restart, reminders wait for a new
            // OnlineEvent.
            aIsOnline = false;
        }
        else
        {
            LOGGER.warn( "Password expiration monitor thread is not running." );
        }
    }

    /**
     * Starts the monitor thread.
     */
    public void start()
    {
        if( !aIsRunning )
        {
            if( aScheduledExecutorService == null )
            {
                aScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }

            LOGGER.debug( "Starting password expiration monitor thread." );

            aScheduledExecutorService.scheduleAtFixedRate( () -> {
                LOGGER.debug( "Checking password expiration." );

                // This takes the same lock as getPasswordExpiration. Reading the remaining time
                // and updating the last notification time therefore cannot interleave between the
                // two paths.
                synchronized( this )
                {
                    long vRemainingSeconds = getRemainingSeconds();
                    if( isNotificationExpected( vRemainingSeconds ) )
                    {
                        postExpirationEvent( vRemainingSeconds );
                    }
                }

            }, EXECUTOR_DELAY_SECONDS, EXECUTOR_PERIOD_SECONDS, TimeUnit.SECONDS );

            aIsRunning = true;

            // The online flag starts false. Until an OnlineEvent arrives, the running monitor
            // posts nothing.
            registerEventHandler();
        }
        else
        {
            LOGGER.debug( "Password expiration monitor thread is already running." );
        }
    }

    /**
     * Sets the time until password expiration.
     */
    public void setPasswordExpiresIn( long pPeriod, TimeUnit pTimeUnit, boolean pLog )
    {
        if( pLog )
        {
            LOGGER.debug( "Password expires in {} {} ({} days).",
                pPeriod, pTimeUnit, TimeUnit.DAYS.convert( pPeriod, pTimeUnit ) );
        }

        // Stores now plus the period, in whole seconds. For example, 3 days set at epoch second
        // 1,000,000 gives 1,259,200. The conversion truncates, so 1,500 ms counts as 1 second.
        aExpirationTimeSeconds = Optional.of( TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() )
            + TimeUnit.SECONDS.convert( pPeriod, pTimeUnit ) );
    }

    /**
     * Gets the time until password expiration.
     */
    public synchronized PasswordExpiration getPasswordExpiration()
    {
        // The caller gets the decision instead of an event. When a reminder is expected it is
        // still recorded, which keeps the scheduled check from repeating it within the reminder
        // interval.
        long vRemainingSeconds = getRemainingSeconds();
        boolean vIsNotificationExpected = isNotificationExpected( vRemainingSeconds );
        if( vIsNotificationExpected )
        {
            aPreviousNotificationTimeSeconds = Optional
                .of( TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() ) );
        }
        return new PasswordExpiration( vRemainingSeconds, vIsNotificationExpected );
    }

    private long getRemainingSeconds()
    {
        long vNowTimeSeconds = TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() );
        // Expiration minus now. A past expiration gives a negative result, and an unset one gives
        // exactly EXPIRATION_MAX_SECONDS.
        return aExpirationTimeSeconds.orElse( vNowTimeSeconds + EXPIRATION_MAX_SECONDS ) - vNowTimeSeconds;
    }

    private boolean isNotificationExpected( long pRemainingSeconds )
    {
        // Three conditions must all hold. First, the monitor is stopped or is online. Second,
        // fewer seconds remain than the threshold. Third, more than the reminder interval has
        // passed since the last reminder. For example, with a 604,800 s threshold, 259,200 s
        // remaining and no earlier reminder, it is true whenever the first condition holds.
        return ( !aIsRunning || aIsOnline )
            && pRemainingSeconds < EXPIRATION_THRESHOLD_SECONDS
            && TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() )
            - aPreviousNotificationTimeSeconds.orElse( 0L ) > EXPIRATION_REMINDER_INTERVAL_SECONDS;
    }

    private void postExpirationEvent( long pRemainingSeconds )
    {
        LOGGER.debug( "Password expires in {} days.",
            TimeUnit.SECONDS.toDays( pRemainingSeconds ) );

        // A negative remaining time means the password has already expired. The user is then asked
        // to change it instead of being given a countdown.
        if( pRemainingSeconds < 0 )
        {
            getEventService()
                .postEvent( new ChangePasswordEvent(
                    List.of( LoginErrorStatus.EXPIRED_PASSWORD.name() ) ) );
        }
        else
        {
            getEventService()
                .postEvent( new PasswordExpirationEvent( pRemainingSeconds ) );
        }
        // Recording the time here means the next scheduled check stays silent for the reminder
        // interval.
        aPreviousNotificationTimeSeconds = Optional.of( TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() ) );
    }

    private void registerEventHandler()
    {
        getEventService().addEventListener( getEventListener(), AbstractConnectionEvents.class );
    }

    private void unregisterEventHandler()
    {
        getEventService().removeEventListener( getEventListener() );
    }

    /**
     * Creates the listener lazily and reuses it afterwards, so removeEventListener gets the same
     * object that addEventListener registered. Connection events other than Offline and Online
     * leave the flag unchanged.
     */
    private EventListener getEventListener()
    {
        if( aEventListener == null )
        {
            aEventListener = new EventListener()
            {
                @Override
                public void handleEvent( Event pEvent )
                {
                    if( OfflineEvent.class.isInstance( pEvent ) )
                    {
                        aIsOnline = false;
                    }
                    else if( OnlineEvent.class.isInstance( pEvent ) )
                    {
                        aIsOnline = true;
                    }
                }
            };
        }
        return aEventListener;
    }

    private static EventService getEventService()
    {
        // The event service is looked up again on every call rather than cached.
        return LookupServices.getServiceFromBundle( PasswordExpirationMonitor.class, EventService.class );
    }
}
