package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Posted when the server connection is about to be checked again, e.g. after the network settings changed.
 */
public class CheckServerConnectionEvent extends AbstractEvent {
}
