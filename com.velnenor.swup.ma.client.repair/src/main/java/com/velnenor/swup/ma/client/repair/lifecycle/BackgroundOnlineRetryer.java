/*
 * Runs a daemon thread that watches the server connection in one of two modes. In heartbeat mode
 * it checks every 15 seconds and tries to reconnect when the check fails. In offline mode it
 * retries with a growing delay until the server answers, then re-logs in the user and stops.
 * Connection events received through the event service switch the mode or wake the thread early.
 * All starting, stopping and mode changes go through methods synchronized on this object, and they
 * share aBackgroundThread, which is null whenever no thread is running.
 */
package com.velnenor.swup.ma.client.repair.lifecycle;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.InvalidCredentialsEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.fc.core.startup.CoreServices;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.network.proxy.ProxyConfig;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;

class BackgroundOnlineRetryer {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final CommunicationManager aConnectionManager;
    private final CoreServices aCoreServices;
    private TryOnlineRunnable aOnlineRunnable;
    private Thread aBackgroundThread;
    private EventService aEventService;
    private EventListener aEventListener;

    /**
     * Creates and starts the retryer which tries to reach the server.
     * If the server connection fails it will retry the connection with an increasing delay
     * between attempts.
     *
     * @param pCommunicationManager
     * @param pCoreServices
     */
    BackgroundOnlineRetryer(CommunicationManager pCommunicationManager, CoreServices pCoreServices) {
        aCoreServices = pCoreServices;
        aConnectionManager = pCommunicationManager;

        registerEventHandler();
        // Starts in heartbeat mode when the initial connection check succeeds, and otherwise in
        // offline retry mode.
        start(aConnectionManager.isOnline(true));
    }

    public synchronized void start() {
        start(false);
    }

    /**
     * When a thread is already running, only a change of mode has an effect: the mode is switched
     * and the thread is interrupted, so it ends its sleep and tests right away in the new mode.
     * Otherwise a fresh runnable is created with its attempt count at zero.
     */
    private synchronized void start(boolean pHeartbeat) {
        if (aBackgroundThread != null) {
            if (pHeartbeat != aOnlineRunnable.isHeartbeat()) {
                aOnlineRunnable.setHeartBeat(pHeartbeat);
                aBackgroundThread.interrupt();
            }
        } else {
            aOnlineRunnable = new TryOnlineRunnable();
            aOnlineRunnable.setHeartBeat(pHeartbeat);
            aBackgroundThread = new Thread(aOnlineRunnable, "BackgroundOnlineRetryer");
            aBackgroundThread.setDaemon(true);
            aBackgroundThread.start();
        }
    }

    /**
     * Unregisters the listener and stops a running retry thread.
     */
    public synchronized void shutDown() {
        // The runnable's stop does nothing when no thread is running, so calling this after the
        // thread has ended is harmless.
        getEventService().removeEventListener(aEventListener);
        if (aOnlineRunnable != null) {
            aOnlineRunnable.stop();
        }
    }


    class TryOnlineRunnable implements Runnable {
        private static final int INITIAL_TIME_BETWEEN_RETRIES_OFFLINE = 5000;
        private static final int MAX_TIME_BETWEEN_RETRIES_OFFLINE = 60000;
        private static final int TIME_BETWEEN_RETRIES_HEARTBEAT = 15000;
        private static final int RETRIES_WAIT_BASE = 2;

        private int aAttemptNbr = 0;
        private int aDelay;
        private boolean aTerminate = false;
        private boolean aHeartbeat;

        private void terminate() {
            aTerminate = true;
        }

        @Override
        public void run() {
            // Each cycle sleeps first and then tests. The terminate flag is checked again after
            // the sleep, because stop may have interrupted it.
            while (!aTerminate) {
                waitBeforeRetry();

                if (!aTerminate) {
                    if (isHeartbeat()) {
                        // Resetting the count means a later switch to offline mode starts again
                        // from the shortest delay.
                        aAttemptNbr = 0;
                        testOnline();
                    } else {
                        aAttemptNbr++;
                        testOffline();
                    }
                }
            }
        }

        private void testOnline() {
            // Only a failed heartbeat triggers a reconnect attempt. Its result is ignored, and the
            // thread stays in heartbeat mode until an event changes it.
            if (!aConnectionManager.isOnline(true)) {
                aLogger.debug("No connection when checking heartbeat. Trying to connect to server");
                aConnectionManager.isOnline(false);
            }
        }

        /**
         * When a network interface is present and the proxy is set to automatic, the proxy
         * configuration is refreshed before the server is tried.
         */
        private void testOffline() {
            if (aConnectionManager.isConnected()) {
                aLogger.debug("Network interface found, configuring proxy");
                ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
                if (vProxyService.getCurrentConfig() == ProxyService.ProxyConfigType.CONFIG_AUTO) {
                    vProxyService.setProxyConfig(ProxyConfig.AUTO_REFRESH);
                }
            }
            // Once the server is reachable, the thread stops whether or not re-login succeeds.
            // While the server stays unreachable, the loop continues with a longer delay.
            if (aConnectionManager.isOnline(false)) {
                if (aCoreServices.reloginUser()) {
                    aLogger.info("Successfully changed to online mode at attempt " + aAttemptNbr);
                    stop();
                } else {
                    aLogger.debug("Got negative response when attempting to login, giving up.");
                    stop();
                }
            }
        }

        private void waitBeforeRetry() {
            try {
                // An interrupt is used only as a wake-up signal. It is logged and swallowed, and
                // the test that follows runs at once.
                Thread.sleep(getDelay());
            } catch (InterruptedException pIe) {
                aLogger.debug("Interrupted while waiting for retry: {}", pIe.getMessage());
            }
        }


        private int getDelay() {
            if (!isHeartbeat()) {
                // The offline delay is 5000 times 2 to the power of the attempt count, capped at
                // 60000. Counts 0, 1, 2 and 3 give 5, 10, 20 and 40 seconds, and a count of 4 or
                // more gives 60 seconds.
                return (int) Math.min(Math.pow(RETRIES_WAIT_BASE, aAttemptNbr) * INITIAL_TIME_BETWEEN_RETRIES_OFFLINE,
                        MAX_TIME_BETWEEN_RETRIES_OFFLINE);
            } else {
                return aDelay;
            }
        }

        private void setDelay(int pDelay) {
            aDelay = pDelay;
        }

        private boolean isHeartbeat() {
            return aHeartbeat;
        }

        public void setHeartBeat(boolean pHeartbeat) {
            aHeartbeat = pHeartbeat;
            if (aHeartbeat) {
                setDelay(TIME_BETWEEN_RETRIES_HEARTBEAT);
            } else {
                setDelay(INITIAL_TIME_BETWEEN_RETRIES_OFFLINE);
            }
        }

        private void stop() {
            // Locks the outer object so stopping cannot race with start. Setting the thread to
            // null lets the next start create a new thread and runnable.
            synchronized (BackgroundOnlineRetryer.this) {
                if (aBackgroundThread != null) {
                    aOnlineRunnable.terminate();
                    aBackgroundThread.interrupt();
                    aBackgroundThread = null;
                    aLogger.debug("Stopped the BackgroundOnlineRetryer thread.");
                }
            }
        }
    }

    private void registerEventHandler() {
        aEventListener = new EventListener() {
            @Override
            public void handleEvent(Event pEvent) {
                // CheckServerConnectionEvent selects offline retry mode. An OfflineEvent selects
                // heartbeat mode only when its cause is Authentication. InvalidCredentialsEvent
                // selects heartbeat mode. OnlineEvent wakes the running thread so it tests at
                // once.
                if (pEvent instanceof CheckServerConnectionEvent) {
                    start(false);
                } else if (pEvent instanceof OfflineEvent vOfflineEvent) {
                    OfflineEvent.Cause vCause = vOfflineEvent.getCause();
                    start(vCause == OfflineEvent.Cause.Authentication);
                } else if (pEvent instanceof InvalidCredentialsEvent) {
                    start(true);
                } else if (pEvent instanceof OnlineEvent) {
                    synchronized (BackgroundOnlineRetryer.this) {
                        if (aBackgroundThread != null) aBackgroundThread.interrupt();
                    }
                }
            }
        };
        // The listener is registered for AbstractEvent, so it receives every event of that type,
        // and the instanceof checks pick out the four it handles.
        getEventService().addEventListener(aEventListener, AbstractEvent.class);
    }

    private EventService getEventService() {
        // Looks up the event service once and reuses it for both registration and removal of the
        // listener.
        if (aEventService == null) {
            aEventService = LookupServices.getServiceFromBundle(getClass(), EventService.class);
        }
        return aEventService;
    }
}
