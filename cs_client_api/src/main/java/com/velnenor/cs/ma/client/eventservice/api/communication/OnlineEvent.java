package com.velnenor.cs.ma.client.eventservice.api.communication;

/**
 * The client reached the server. Made by {@link ConnectionEventBuilder}.
 */
public class OnlineEvent extends AbstractConnectionEvents {

    OnlineEvent() {
        super("online");
    }
}
