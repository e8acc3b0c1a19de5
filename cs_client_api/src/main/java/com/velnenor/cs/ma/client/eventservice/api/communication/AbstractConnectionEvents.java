package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;

/**
 * Base of the events that tell the client went online or offline. They are reported as automatic
 * user behavior in category {@value #CATEGORY} with the label of the event.
 */
public abstract class AbstractConnectionEvents extends AbstractEvent {

    private static final String CATEGORY = "connection";

    private final String aLabel;

    /**
     * @param pLabel the label, "online" or "offline"
     */
    protected AbstractConnectionEvents(String pLabel) {
        super(UBType.AUTOMATIC, CATEGORY, pLabel);
        aLabel = pLabel;
    }

    /**
     * @return the label, "online" or "offline"
     */
    public String getLabel() {
        return aLabel;
    }
}
