package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Posted when the user's e-mail address must be verified again with a new token.
 */
public class RequestEmailTokenEvent extends AbstractEvent {
}
