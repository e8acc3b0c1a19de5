package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;

/**
 * A password change ended. Reported as user behavior in category "password" with the status as
 * value.
 */
public class PasswordChangedEvent extends AbstractEvent {

    /**
     * How the change ended.
     */
    public enum Status {
        /** The password was changed. */
        SUCCESS,
        /** The password was not changed. */
        FAIL
    }

    /**
     * @param pType the user behavior type
     * @param pStatus how the change ended
     */
    public PasswordChangedEvent(UBType pType, Status pStatus) {
        super(pType, "password", "change");
        putUserBehaviorAttribute(UBAttributeKey.EVENT_VALUE, pStatus.name());
    }
}
