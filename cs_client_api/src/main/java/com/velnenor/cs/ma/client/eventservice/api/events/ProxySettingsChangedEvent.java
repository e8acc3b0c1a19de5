package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

/**
 * Posted after the user saved new proxy settings.
 */
public class ProxySettingsChangedEvent extends AbstractEvent {
}
