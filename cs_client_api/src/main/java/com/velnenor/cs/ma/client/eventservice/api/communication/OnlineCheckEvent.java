package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Asks the client to check whether it is online.
 */
public class OnlineCheckEvent extends AbstractEvent {
}
