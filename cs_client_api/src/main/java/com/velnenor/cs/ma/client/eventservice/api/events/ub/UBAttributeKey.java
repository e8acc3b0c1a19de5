package com.velnenor.cs.ma.client.eventservice.api.events.ub;

/**
 * The attributes a user behavior event can carry.
 */
public enum UBAttributeKey {
    /** The category, e.g. the activity the event belongs to. */
    CATEGORY,
    /** The label that tells what happened. */
    LABEL,
    /** An additional value. */
    EVENT_VALUE,
    /** An additional numeric value. */
    EVENT_NUMERIC_VALUE,
    /** The USB speed of the connected device. */
    USB_SPEED,
    /** The download speed, a number. */
    DL_SPEED_NUMERIC
}
