package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Posted when the server rejected a login.
 */
public class AuthenticationEvent extends AbstractEvent {
}
