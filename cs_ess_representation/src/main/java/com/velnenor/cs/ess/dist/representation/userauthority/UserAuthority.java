package com.velnenor.cs.ess.dist.representation.userauthority;

/**
 * An authority the server grants a user.
 */
public enum UserAuthority {
    /** May flash files from the local disk. */
    USER_FLASH_LOCAL_FILES,
    /** May extract the files of a service. */
    USER_EXTRACT_SERVICE_FILES,
    /** May edit the identification of a device. */
    USER_IDENTIFICATION_EDITOR,
    /** Modified devices are blocked for the user. */
    BLOCK_MODIFIED_DEVICES_CS,
    /** May run the activation service. */
    SERVICE_ACTIVATE
}
