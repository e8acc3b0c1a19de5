/*
 * Immutable value holding a firmware version's ID, version, configuration, description and
 * category.
 */
package com.velnenor.swup.ma.client.repair.api.types;

public record FirmwareVersion(String firmwareVersionID, String version, String productConfiguration,
                                String description, String category)
{}
