/*
 * Records user behaviour events and uploads them to GAUS. On start, a listener is subscribed to
 * every event type. Each event that carries user behaviour info and passes a filter is written to
 * the "storage" catalog. All unsent stored files are then sent in batches, and the files of each
 * accepted batch are deleted. The listener tracks online state from AUTOMATIC "online"/"offline"
 * events and a reconfiguration flag raised by server connection checks. While either one indicates
 * offline, events are still stored but nothing is sent. Stop removes the listener that start
 * created.
 */
package com.velnenor.swup.ub.impl.handlers.rum;

import com.google.common.collect.Lists;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.gaus.api.GausService;
import com.velnenor.swup.ub.gaus.api.exceptions.GausException;
import com.velnenor.swup.ub.impl.handlers.UserBehaviorHandler;
import com.velnenor.swup.ub.impl.storage.UBStorage;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * RUM handler sending events to GAUS
 */
public class GausHandler implements UserBehaviorHandler
{
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String EVENTS_CATALOG = "storage";
    /**
     * This is the upper bound on files per send. For example, 45 unsent files are sent as batches
     * of 20, 20 and 5.
     */
    private static final int BULK_SEND_MAX = 20;

    private final EventService aEventService;
    /**
     * The field is assigned in start rather than in the constructor, and stop relies on that
     * assignment to remove the same listener.
     */
    private EventListener aEventListener;

    private final UBStorage aStorageHandler;
    private final GausService aGausService;

    public GausHandler(EventService pEventService, UBStorage pStorageHandler, GausService pGausService)
    {
        aEventService = pEventService;
        aStorageHandler = pStorageHandler;
        aGausService = pGausService;
    }

    @Override
    public void start()
    {
        aEventListener = new GausEventListener();
        aEventService.addEventListener(aEventListener, Event.class);
    }

    @Override
    public void stop()
    {
        aLogger.debug("Shutting down GausHandler");
        aEventService.removeEventListener(aEventListener);
    }

    private class GausEventListener extends EventListener
    {
        /**
         * Online is assumed at first, so the first "offline" event counts as a change and is
         * recorded, while an initial "online" is ignored.
         */
        private boolean aOnline = true;
        private boolean aNetworkReconfigurationPending;

        @Override
        public void handleEvent(Event pEvent)
        {
            // This check runs before anything else. While GAUS RUM sending is off, no event is
            // stored and a connection check does not raise the reconfiguration flag or restart the
            // service.
            if (!aGausService.getConfiguration().shouldSendGausRUM())
            {
                return;
            }

            // A connection check event is not returned early, so any user behaviour info it
            // carries is still processed below.
            if (pEvent instanceof CheckServerConnectionEvent)
            {
                // Mark a network reconfiguration as pending, so sending is held back until the next
                // AUTOMATIC online/offline event, and restart the GAUS service.
                aNetworkReconfigurationPending = true;
                aGausService.restart();
            }

            pEvent.getUserBehaviorInfo().ifPresent(pInfo ->
            {
                if (shouldHandle(pInfo.getType(), pInfo.getAttributeMap().get(UBAttributeKey.LABEL)))
                {
                    // Storing comes before sending, so the new event is part of the unsent files
                    // loaded in the same call.
                    storeInfo(pInfo);
                    loadAndSendUBInfo();
                }
            });
        }

        /**
         * Returns true for every non-AUTOMATIC type. For AUTOMATIC, only a real change of state
         * counts. The sequence offline, offline, online gives true, false, true. Any other
         * AUTOMATIC label gives false.
         */
        private boolean shouldHandle(UBType pType, String pLabel)
        {
            boolean vShouldHandle = false;
            switch (pType)
            {
                case AUTOMATIC:
                    if (pLabel.equalsIgnoreCase("offline"))
                    {
                        // The pending reconfiguration is cleared by any "offline" or "online"
                        // event, even a repeated one that causes no state change.
                        aNetworkReconfigurationPending = false;
                        if (aOnline)
                        {
                            aOnline = false;
                            vShouldHandle = true;
                        }
                    }
                    else if (pLabel.equalsIgnoreCase("online"))
                    {
                        aNetworkReconfigurationPending = false;
                        if (!aOnline)
                        {
                            aOnline = true;
                            vShouldHandle = true;
                            aLogger.debug("Online! Will start sending UB info again.");
                        }
                    }
                    break;
                default:
                    vShouldHandle = true;
            }

            return vShouldHandle;
        }

        /**
         * A store failure is only logged. The caller still goes on to send, so files stored
         * earlier can go out.
         */
        private void storeInfo(UserBehaviorInfo pEvent)
        {
            try
            {
                aLogger.debug("Storing UB event: " + pEvent.getType());
                aStorageHandler.store(EVENTS_CATALOG, pEvent);
            }
            catch (IOException pEx)
            {
                aLogger.error("Failed to store User Behavior Event", pEx);
            }
        }

        private void loadAndSendUBInfo()
        {
            // A pending reconfiguration blocks sending even when the last known state was online.
            if (aNetworkReconfigurationPending)
            {
                aLogger.debug("Network reconfiguration pending, assuming offline! "
                        + "Still collecting, but not sending UB info.");
                return;
            }
            else if (!aOnline)
            {
                aLogger.debug("Offline! Still collecting, but not sending UB info.");
                return;
            }

            List<File> vLoadUnsentUBFiles = aStorageHandler.loadUnsentUBFiles(EVENTS_CATALOG);
            List<List<File>> vFileLists = Lists.partition(vLoadUnsentUBFiles, BULK_SEND_MAX);
            try
            {
                for (List<File> vList : vFileLists)
                {
                    List<UserBehaviorInfo> vEventList = aStorageHandler.read(vList);
                    if (aGausService.sendRUM(vEventList))
                    {
                        // Files are deleted only after GAUS accepts the batch. A rejected batch
                        // stays on disk for the next handled event, and the loop moves on to the
                        // next batch.
                        aStorageHandler.deleteUBFile(vList.toArray(new File[vList.size()]));
                    }
                    else
                    {
                        aLogger.error("Failed to send GAUS data, keeping the unsent data stored to disk");
                    }
                }
            }
            catch (GausException pEx)
            {
                // A GausException stops the remaining batches. Batches already accepted in this
                // call have had their files deleted, and the rest stay stored.
                aLogger.error("Failed to send GAUS RUM data", pEx);
            }
        }
    }
}
