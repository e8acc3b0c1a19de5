package com.velnenor.cs.ma.client.eventservice.api;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * Base of the client's events. An event made with a user behavior type and category also carries
 * a {@link UserBehaviorInfo} for usage statistics.
 */
public abstract class AbstractEvent implements Event {

    private final UserBehaviorInfo aUserBehaviorInfo;

    /**
     * Creates an event without user behavior info.
     */
    protected AbstractEvent() {
        aUserBehaviorInfo = null;
    }

    /**
     * Creates an event that is reported as user behavior.
     *
     * @param pType the user behavior type
     * @param pCategory the category attribute
     * @param pLabel the label attribute
     */
    protected AbstractEvent(UBType pType, String pCategory, String pLabel) {
        Map<UBAttributeKey, String> vAttributes = new EnumMap<>(UBAttributeKey.class);
        vAttributes.put(UBAttributeKey.CATEGORY, pCategory);
        vAttributes.put(UBAttributeKey.LABEL, pLabel);
        aUserBehaviorInfo = new UserBehaviorInfo(pType, vAttributes);
    }

    /**
     * Adds an attribute to the user behavior info of this event.
     *
     * @param pKey the attribute
     * @param pValue its value
     */
    protected void putUserBehaviorAttribute(UBAttributeKey pKey, String pValue) {
        aUserBehaviorInfo.getAttributeMap().put(pKey, pValue);
    }

    @Override
    public Optional<UserBehaviorInfo> getUserBehaviorInfo() {
        return Optional.ofNullable(aUserBehaviorInfo);
    }
}
