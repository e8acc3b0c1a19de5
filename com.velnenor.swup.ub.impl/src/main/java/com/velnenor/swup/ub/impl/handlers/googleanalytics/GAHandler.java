/*
 * Registers a listener on the event service that saves user behaviour records under the
 * GoogleAnalytics storage catalog and forwards the stored records to two GA services. start
 * creates and registers the listener, and stop removes it. Each event that carries user behaviour
 * info is filtered by online/offline state and written to storage. All unsent files are then read
 * and sent to the first service in batches of up to 20, copied to the second service, and deleted
 * once the first service accepts them. A server connection check restarts both services and holds
 * back sending until the next ONLINE or OFFLINE record.
 */
package com.velnenor.swup.ub.impl.handlers.googleanalytics;

import com.google.common.collect.Lists;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.ga.api.GAService;
import com.velnenor.swup.ub.ga.api.exceptions.GAException;
import com.velnenor.swup.ub.impl.handlers.UserBehaviorHandler;
import com.velnenor.swup.ub.impl.storage.UBStorage;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

/**
 * Handler responsible for collecting UB info and sending it to Google Analytics.
 */
public class GAHandler implements UserBehaviorHandler {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String EVENTS_CATALOG = "GoogleAnalytics";
    /**
     * Upper limit of files per send; for example, 45 unsent files become batches of 20, 20 and 5.
     */
    private static final int BULK_SEND_MAX = 20;

    private final EventService aEventService;
    /**
     * Assigned in start and removed in stop, so stop relies on start having run first.
     */
    private EventListener aEventListener;
    private final UBStorage aStorageHandler;
    private final GAService aGAService;
    /**
     * Receives each batch only after the first service has accepted it; its result never decides
     * whether files are deleted.
     */
    private final GAService aGA4Service;

    public GAHandler(EventService pEventService, UBStorage pStorageHandler, GAService pGAService, GAService pGA4Service) {
        aEventService = pEventService;
        aStorageHandler = pStorageHandler;
        aGAService = pGAService;
        aGA4Service = pGA4Service;
    }

    @Override
    public void start() {
        aEventListener = new GAEventListener();
        // Registering for Event.class delivers every event, so the listener filters by type
        // itself.
        aEventService.addEventListener(aEventListener, Event.class);
    }

    @Override
    public void stop() {
        aLogger.debug("Shutting down GAHandler");
        aEventService.removeEventListener(aEventListener);
    }

    /**
     * Send collected GAInformation to Google Analytics 4 (GA4).
     * This shadows the sendAnalytics send in the old api.
     * If sending fails, the GAInformation will not be persisted.
     *
     * @param pEventList List of UserBehaviorInfo with data to send to Google Analytics 4
     */
    private void trySendGA4Analytics(List<UserBehaviorInfo> pEventList) {
        // Catching GAException here keeps a GA4 failure out of the caller's catch block, so the
        // batch is still deleted.
        try {
            // The result of the GA4 send is ignored
            aGA4Service.sendAnalytics(pEventList);

        } catch (GAException pEx) {
            aLogger.error("Failed to send GA4 Analytics data", pEx);
        }
    }

    private class GAEventListener extends EventListener {

        /**
         * Starts as online, so a first ONLINE record counts as a repeat and is dropped.
         */
        private boolean aOnline = true;
        /**
         * Set by a server connection check and cleared only by the next ONLINE or OFFLINE record;
         * while it is set, records are stored but not sent.
         */
        private boolean aNetworkReconfigurationPending;

        @Override
        public void handleEvent(Event pEvent) {
            if (pEvent instanceof CheckServerConnectionEvent) {
                aNetworkReconfigurationPending = true;

                // Restart the service(s) when the server connection is being checked
                aGAService.restart();
                aGA4Service.restart();
            }
            // A CheckServerConnectionEvent also reaches this point, so any user behaviour info it
            // carries is still processed.
            Optional<UserBehaviorInfo> vUBInfo = pEvent.getUserBehaviorInfo();
            vUBInfo.ifPresent(pInfo -> {
                if (shouldHandle(pInfo.getType())) {
                    // Storing first means the new record goes out together with the backlog; a
                    // failed store is only logged, and sending still runs.
                    storeInfo(pInfo);
                    loadAndSendUBInfo();
                }
            });
        }

        /**
         * Only state changes pass: OFFLINE while online, or ONLINE while offline. Repeats return
         * false but still clear the pending flag, and every other type passes.
         */
        private boolean shouldHandle(UBType pType) {
            boolean vShouldHandle = false;
            switch (pType) {
                case OFFLINE:
                    aNetworkReconfigurationPending = false;
                    if (aOnline) {
                        aOnline = false;
                        vShouldHandle = true;
                    }
                    break;
                case ONLINE:
                    aNetworkReconfigurationPending = false;
                    if (!aOnline) {
                        aOnline = true;
                        vShouldHandle = true;
                        aLogger.debug("Online! Will start sending UB info again.");
                    }
                    break;
                default:
                    // Send all other events
                    vShouldHandle = true;
                    break;
            }
            return vShouldHandle;
        }

        private void storeInfo(UserBehaviorInfo pEvent) {
            try {
                aLogger.debug("Storing UB event: " + pEvent.getType());
                aStorageHandler.store(EVENTS_CATALOG, pEvent);
            } catch (IOException pEx) {
                aLogger.error("Failed to store User Behavior Event", pEx);
            }
        }

        private void loadAndSendUBInfo() {
            if (aNetworkReconfigurationPending) {
                aLogger.debug("Network reconfiguration pending, assuming offline! Still collecting, but not sending UB info.");
                return;
            }
            if (!aOnline) {
                aLogger.debug("Offline! Still collecting, but not sending UB info.");
                return;
            }
            List<File> vLoadUnsentUBFiles = aStorageHandler.loadUnsentUBFiles(EVENTS_CATALOG);
            // A false result keeps that batch on disk and moves on to the next one, while a
            // GAException ends the loop and leaves this batch and all later ones stored until the
            // next event.
            List<List<File>> vFileLists = Lists.partition(vLoadUnsentUBFiles, BULK_SEND_MAX);

            try {
                for (List<File> vList : vFileLists) {
                    List<UserBehaviorInfo> vEventList = aStorageHandler.read(vList);
                    if (aGAService.sendAnalytics(vEventList)) {
                        trySendGA4Analytics(vEventList);
                        aStorageHandler.deleteUBFile(vList.toArray(new File[vList.size()]));
                    } else {
                        aLogger.error("Failed to send Google Analytics data, keeping the unsent data stored to disk");
                    }
                }
            } catch (GAException pEx) {
                aLogger.error("Failed to send Google Analytics data", pEx);
            }
        }
    }
}
