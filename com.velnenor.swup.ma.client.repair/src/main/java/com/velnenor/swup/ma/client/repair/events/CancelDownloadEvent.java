/*
 * Event with no payload, whose type alone signals that a download should be cancelled.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;

public class CancelDownloadEvent extends AbstractEvent {

}
