package com.velnenor.cs.ma.client.eventservice.api.events.ub;

/**
 * The kind of a user behavior event.
 */
public enum UBType {
    /** Caused by something the user did. */
    USER("user"),
    /** Caused by the client itself. */
    AUTOMATIC("automatic"),
    /** The client went online. */
    ONLINE("online"),
    /** The client went offline. */
    OFFLINE("offline");

    private final String aEventTypeKey;

    UBType(String pEventTypeKey) {
        aEventTypeKey = pEventTypeKey;
    }

    /**
     * @return the key that names this type in reports
     */
    public String getEventTypeKey() {
        return aEventTypeKey;
    }
}
