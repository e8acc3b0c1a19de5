package com.velnenor.swup.product;

import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;

import java.util.List;

/**
 * Records the events posted in Equinox by their class name, a logout with its cause. Only
 * Equinox.recordEvents loads it, in a class loader that takes EventListener from cs_client_api's
 * bundle, so that the bundle's EventService accepts it.
 */
public class EventRecorder extends EventListener {

    private final List<String> aEvents;

    /**
     * @param pEvents receives the names.
     */
    public EventRecorder(List<String> pEvents) {
        aEvents = pEvents;
    }

    @Override
    public void handleEvent(Event pEvent) {
        aEvents.add(pEvent instanceof LogoutRequestEvent vLogout ? "LogoutRequestEvent:" + vLogout.getLogoutCause()
                : pEvent.getClass().getSimpleName());
    }
}
