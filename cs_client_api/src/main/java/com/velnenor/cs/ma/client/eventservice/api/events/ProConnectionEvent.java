package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;

/**
 * A pro user logged in or out. Reported as user behavior in category "pro".
 */
public class ProConnectionEvent extends AbstractEvent {

    /**
     * @param pConnected true when a pro user is logged in
     */
    public ProConnectionEvent(boolean pConnected) {
        super(UBType.USER, "pro", pConnected ? "connected" : "disconnected");
    }
}
