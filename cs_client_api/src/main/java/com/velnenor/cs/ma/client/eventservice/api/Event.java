package com.velnenor.cs.ma.client.eventservice.api;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;

import java.util.Optional;

/**
 * Something that happened in the client, posted through the {@link EventService}.
 */
public interface Event {

    /**
     * @return the user behavior info to report for this event, empty when it is not reported
     */
    Optional<UserBehaviorInfo> getUserBehaviorInfo();
}
