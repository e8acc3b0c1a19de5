/*
 * Exercises EventServiceImpl with anonymous listeners that record each call as name:EventClass in
 * a shared list, so a test can compare the exact delivery order. One test covers matching by
 * superclass or interface and removal; the other covers priority order and a throwing listener not
 * stopping the rest.
 */
package com.velnenor.cs.ma.client.eventservice.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.ConnectionEventBuilder;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventServiceImplTest {

    private final EventServiceImpl aService = new EventServiceImpl();
    private final List<String> aCalls = new ArrayList<>();

    /**
     * Each call is recorded before it may throw, so a failing listener still shows up.
     */
    private EventListener listener(String pName, int pPriority, boolean pFail) {
        return new EventListener(pPriority) {
            @Override
            public void handleEvent(Event pEvent) {
                aCalls.add(pName + ":" + pEvent.getClass().getSimpleName());
                if (pFail) {
                    throw new IllegalStateException("listener failure");
                }
            }
        };
    }

    @Test
    void deliversToListenersOfSuperclassesUntilRemoved() {
        EventListener vConnection = listener("connection", 0, false);
        aService.addEventListener(vConnection, AbstractConnectionEvents.class);
        // This adds to the same listener's class set; postEvent adds a listener once when any
        // class matches, so each event still reaches it once.
        aService.addEventListener(vConnection, Event.class);

        aService.postEvent(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Proxy_Issue));
        aService.postEvent(new MenuClickEvent("show-help"));
        aService.removeEventListener(vConnection);
        aService.postEvent(ConnectionEventBuilder.createOnlineEvent());

        assertEquals(List.of("connection:OfflineEvent", "connection:MenuClickEvent"), aCalls);
    }

    @Test
    void callsHigherPriorityFirstAndSurvivesFailingListener() {
        aService.addEventListener(listener("low", 0, true), OfflineEvent.class);
        aService.addEventListener(listener("high", 1, true), Event.class);
        aService.addEventListener(listener("last", 0, false), OfflineEvent.class);

        aService.postEvent(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));

        // high runs first with priority 1; low and last share priority 0 and keep registration
        // order because the list sort is stable; low's exception is only logged.
        assertEquals(List.of("high:OfflineEvent", "low:OfflineEvent", "last:OfflineEvent"), aCalls);
    }
}
