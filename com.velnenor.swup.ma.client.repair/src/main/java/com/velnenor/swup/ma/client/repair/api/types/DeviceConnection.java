/*
 * Immutable value pairing a connection ID and description with a phone-connected flag.
 */
package com.velnenor.swup.ma.client.repair.api.types;

public record DeviceConnection(String deviceConnectionId, boolean phoneConnected,
                               String description)
{}
