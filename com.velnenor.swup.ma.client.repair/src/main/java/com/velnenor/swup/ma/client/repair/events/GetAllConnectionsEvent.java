/*
 * Request event that carries the callback a handler fills with all connections; the callback then
 * runs itself on its own thread.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class GetAllConnectionsEvent extends AbstractEvent {

    private GetAllConnectionsCallback aCallback;

    public GetAllConnectionsEvent(GetAllConnectionsCallback pCallback) {
        aCallback = pCallback;
    }

    public GetAllConnectionsCallback getCallback() {
        return aCallback;
    }
}
