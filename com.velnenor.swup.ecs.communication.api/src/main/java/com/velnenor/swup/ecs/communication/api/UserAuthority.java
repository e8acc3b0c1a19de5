package com.velnenor.swup.ecs.communication.api;

/**
 * User authorities for credentials.
 */
public enum UserAuthority {
    /** Flash local file. */
    FLASH_LOCAL_FILES,
    /** Identification editor. */
    IDENTIFICATION_EDITOR,
    /** Extract service files. */
    EXTRACT_SERVICE_FILES,
    /** Block modified devices in CS. */
    BLOCK_MODIFIED_DEVICES_CS,
    /** Service activate. */
    SERVICE_ACTIVATE
}
