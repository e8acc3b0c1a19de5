package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Posted when the server found the user's credentials invalid.
 */
public class InvalidCredentialsEvent extends AbstractEvent {
}
