package com.velnenor.cs.ma.client.eventservice.api.events.ub;

import java.time.Instant;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * One user behavior event as it is stored and reported: a unique id, the time it happened, its
 * type and its attributes.
 */
public class UserBehaviorInfo {

    private final String aEventID;
    private final String aTimestamp;
    private final UBType aType;
    private final Map<UBAttributeKey, String> aAttributeMap;

    /**
     * Creates an info with a new id, stamped with the current time.
     *
     * @param pType the type of the event
     * @param pAttributeMap the attributes of the event
     */
    public UserBehaviorInfo(UBType pType, Map<UBAttributeKey, String> pAttributeMap) {
        aEventID = UUID.randomUUID().toString();
        aTimestamp = Instant.now().toString();
        aType = pType;
        aAttributeMap = new EnumMap<>(UBAttributeKey.class);
        aAttributeMap.putAll(pAttributeMap);
    }

    /**
     * @return the unique id of the event
     */
    public String getEventID() {
        return aEventID;
    }

    /**
     * @return the time of the event, ISO-8601 in UTC
     */
    public String getTimestamp() {
        return aTimestamp;
    }

    /**
     * @return the type of the event
     */
    public UBType getType() {
        return aType;
    }

    /**
     * @return the attributes of the event
     */
    public Map<UBAttributeKey, String> getAttributeMap() {
        return aAttributeMap;
    }
}
