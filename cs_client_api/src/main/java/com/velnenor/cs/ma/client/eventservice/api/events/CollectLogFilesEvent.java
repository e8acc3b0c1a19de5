package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;

/**
 * The user collected the log files. Reported as user behavior in category "menu".
 */
public class CollectLogFilesEvent extends AbstractEvent {

    /**
     * Creates the event.
     */
    public CollectLogFilesEvent() {
        super(UBType.USER, "menu", "collect-log-files");
    }
}
