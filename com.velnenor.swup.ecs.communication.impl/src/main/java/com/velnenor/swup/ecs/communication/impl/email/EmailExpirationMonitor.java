/*
 * Tracks when an email expires and posts reminder events through the event service as that time
 * nears. setEmailExpiresIn stores an absolute expiry in epoch seconds. The task scheduled by start
 * rechecks the remaining time each period. When a reminder is due, it posts an OnlineCheckEvent,
 * waits 30 seconds and checks again before posting. A listener registered by start tracks online
 * and offline state, which blocks reminders while the monitor runs. getEmailExpiration reads the
 * same state and counts a due reminder as given.
 */
package com.velnenor.swup.ecs.communication.impl.email;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.EmailExpirationEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineCheckEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.RequestEmailTokenEvent;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ecs.communication.api.email.EmailExpiration;

import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Monitors the email expiration and posts reminder events when it is about to expire.
 */
public final class EmailExpirationMonitor
{

    private static final LoggerInterface LOGGER = LoggingHandler.createLogger();

    private static final long EXPIRATION_THRESHOLD_SECONDS;

    private static final long EXPIRATION_REMINDER_INTERVAL_SECONDS;

    /**
     * Used as the remaining time while no expiry is set: 395 days is 34,128,000 seconds, which is
     * outside reminder range under the default 25-day threshold.
     */
    private static final long EXPIRATION_MAX_SECONDS = TimeUnit.DAYS.toSeconds(395);

    private static final long EXECUTOR_DELAY_SECONDS;

    private static final long EXECUTOR_PERIOD_SECONDS;

    /**
     * The wait between the online check and the recheck. postExpirationEvent also subtracts it
     * from the recorded notification time.
     */
    private static final long ONLINE_CHECK_TIMEOUT_MILLISECONDS = 30 * 1000;

    /**
     * Absolute expiry in epoch seconds; empty until setEmailExpiresIn is called, and emptied again
     * by shutdown.
     */
    private volatile Optional<Long> aExpirationTimeSeconds = Optional.empty();

    /**
     * Epoch seconds of the last reminder, either posted or reported. When empty it counts as 0, so
     * the interval test passes at once.
     */
    private volatile Optional<Long> aPreviousNotificationTimeSeconds = Optional.empty();

    private volatile boolean aIsRunning = false;

    private volatile boolean aIsOnline = false;

    private ScheduledExecutorService aScheduledExecutorService = null;

    private EventListener aEventListener = null;

    /**
     * Created before the static block below runs. The constructor must therefore not read the
     * preference constants, which are still 0 at that point.
     */
    private static final EmailExpirationMonitor INSTANCE = new EmailExpirationMonitor();

    static
    {
        // Preferences are read once, at class load; later changes are not seen by this class.
        final PreferenceStorage vPreferenceStorage = PreferenceStorageProvider.getStorageService();
        EXPIRATION_THRESHOLD_SECONDS =
            vPreferenceStorage.getLongValue(EmailExpirationPreferences.EXPIRATION_THRESHOLD_SECONDS);
        EXPIRATION_REMINDER_INTERVAL_SECONDS =
            vPreferenceStorage.getLongValue(EmailExpirationPreferences.EXPIRATION_REMINDER_INTERVAL_SECONDS);
        EXECUTOR_DELAY_SECONDS = vPreferenceStorage.getLongValue(EmailExpirationPreferences.THREAD_DELAY_SECONDS);
        EXECUTOR_PERIOD_SECONDS = vPreferenceStorage.getLongValue(EmailExpirationPreferences.THREAD_PERIOD_SECONDS);
    }

    private EmailExpirationMonitor()
    {
    }

    public static EmailExpirationMonitor getInstance()
    {
        return INSTANCE;
    }

    /**
     * Shuts down the scheduled thread monitoring the email expiration. It also clears the executor and the
     * expiration time.
     *
     */
    public void shutdown()
    {
        if (aIsRunning)
        {
            LOGGER.debug("Stopping email expiration monitor thread.");
            // shutdownNow interrupts a task sleeping in the online-check wait, and that task then
            // returns without posting.
            aScheduledExecutorService.shutdownNow();
            aScheduledExecutorService = null;
            aIsRunning = false;
            // After this, a restarted monitor sees 395 days remaining until setEmailExpiresIn is
            // called again. The previous notification time is kept.
            aExpirationTimeSeconds = Optional.empty();
            unregisterEventHandler();
            aIsOnline = false;
        }
        else
        {
            LOGGER.warn("Email expiration monitor thread is not running.");
        }
    }

    /**
     * Starts a thread which periodically checks the email expiration, using the configured delay and period.
     *
     */

    public void start()
    {
        if (aIsRunning == false)
        {
            // shutdown sets the executor to null, so each restart builds a new one.
            if (aScheduledExecutorService == null)
            {
                aScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }

            LOGGER.debug("Starting email expiration monitor thread.");

            // Fixed-rate runs never overlap on this single thread. A run that sleeps 30 seconds
            // delays the next run if the period is shorter than that.
            aScheduledExecutorService.scheduleAtFixedRate(() -> {

                LOGGER.debug("Checking email expiration.");

                long vRemainingSeconds = getRemainingSeconds();
                if (isNotificationExpected(vRemainingSeconds))
                {
                    // The wait gives the listener time to receive an OnlineEvent or OfflineEvent.
                    // The second isNotificationExpected call then sees the updated aIsOnline,
                    // along with any reminder reported meanwhile through getEmailExpiration.
                    postOnlineCheck();
                    try
                    {
                        Thread.sleep(ONLINE_CHECK_TIMEOUT_MILLISECONDS);
                    }
                    catch (InterruptedException e)
                    {
                        // Stopped during the wait; skip the re-check.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    vRemainingSeconds = getRemainingSeconds();
                    if (isNotificationExpected(vRemainingSeconds))
                    {
                        postExpirationEvent(vRemainingSeconds);
                    }
                }
            }, EXECUTOR_DELAY_SECONDS, EXECUTOR_PERIOD_SECONDS, TimeUnit.SECONDS);

            aIsRunning = true;
            registerEventHandler();
        }
        else
        {
            LOGGER.debug("Email expiration monitor thread is already running.");
        }
    }

    public void setEmailExpiresIn(final long pPeriod, final TimeUnit pTimeUnit, final boolean pLog)
    {
        if (pLog)
        {
            LOGGER.debug("Email expires in {} {} ({} days).", pPeriod, pTimeUnit, TimeUnit.DAYS.convert(pPeriod,
                pTimeUnit));
        }

        // Example: at now = 1,000,000 s, a period of 10 DAYS gives 1,000,000 + 864,000 =
        // 1,864,000. A negative period gives a deadline already in the past.
        aExpirationTimeSeconds =
            Optional.of(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                    + TimeUnit.SECONDS.convert(pPeriod, pTimeUnit));
    }

    public EmailExpiration getEmailExpiration()
    {
        long vRemainingSeconds = getRemainingSeconds();
        boolean vIsNotificationExpected = isNotificationExpected(vRemainingSeconds);

        if (vIsNotificationExpected)
        {
            // The reminder reported here is recorded as given, so the scheduled task will not post
            // another within the interval.
            aPreviousNotificationTimeSeconds =
                Optional.of(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        }

        // The third value reflects range only, ignoring online state and the interval.
        return new EmailExpiration(vRemainingSeconds,
                                   vIsNotificationExpected,
                                   isInReminderRange(vRemainingSeconds));
    }

    private long getRemainingSeconds()
    {
        final long vNowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        final long vExpirationTimeSeconds =
            aExpirationTimeSeconds.orElse(vNowSeconds + EXPIRATION_MAX_SECONDS);

        // Becomes negative once the expiry has passed.
        return vExpirationTimeSeconds - vNowSeconds;
    }

    private boolean isNotificationExpected(final long pRemainingSeconds)
    {
        // Offline state blocks reminders only while the monitor runs; when stopped, this check is
        // skipped.
        if (aIsRunning && aIsOnline == false)
        {
            return false;
        }
        else if (!isInReminderRange(pRemainingSeconds))
        {
            return false;
        }
        else if ((TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - aPreviousNotificationTimeSeconds
                .orElse(0L)) <= EXPIRATION_REMINDER_INTERVAL_SECONDS)
        {
            return false;
        }

        return true;
    }

    private boolean isInReminderRange(final long pRemainingSeconds)
    {
        // Strictly below the threshold. Negative remaining time, an expiry already past, is in
        // range too.
        if (pRemainingSeconds < EXPIRATION_THRESHOLD_SECONDS)
        {
            return true;
        }

        return false;
    }

    private void postOnlineCheck()
    {
        getEventService().postEvent(new OnlineCheckEvent());
    }

    private void postExpirationEvent(final long pRemainingSeconds)
    {
        LOGGER.debug("Email expires in {} days.", TimeUnit.SECONDS.toDays(pRemainingSeconds));

        // Once the expiry has passed, a new email token is requested instead of a countdown event
        // being posted.
        if (pRemainingSeconds < 0L)
        {
            getEventService().postEvent(new RequestEmailTokenEvent());
        }
        else
        {
            getEventService().postEvent(new EmailExpirationEvent(pRemainingSeconds));
        }

        // Recorded as now minus the 30-second wait, so the next reminder can come that much sooner
        // than one full interval after this post.
        aPreviousNotificationTimeSeconds =
            Optional.of(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()
                    - ONLINE_CHECK_TIMEOUT_MILLISECONDS));
    }

    private void registerEventHandler()
    {
        // Subscribes to all AbstractConnectionEvents; the handler acts only on OfflineEvent and
        // OnlineEvent and ignores others.
        getEventService().addEventListener(getEventListener(), AbstractConnectionEvents.class);
    }

    private void unregisterEventHandler()
    {
        getEventService().removeEventListener(getEventListener());
    }

    private EventListener getEventListener()
    {
        // Created once and reused, so removeEventListener receives the same object that
        // addEventListener registered.
        if (aEventListener == null)
        {
            aEventListener = new EventListener()
            {
                @Override
                public void handleEvent(final Event pEvent)
                {
                    if (OfflineEvent.class.isInstance(pEvent))
                    {
                        aIsOnline = false;
                    }
                    else if (OnlineEvent.class.isInstance(pEvent))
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
        // The service is looked up on every call, not cached.
        return LookupServices.getServiceFromBundle(EmailExpirationMonitor.class, EventService.class);
    }
}
