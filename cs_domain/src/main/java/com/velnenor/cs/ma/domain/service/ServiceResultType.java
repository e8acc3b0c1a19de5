package com.velnenor.cs.ma.domain.service;

/**
 * How a service run on a device ended.
 */
public enum ServiceResultType {
    /** The service succeeded. */
    SUCCESSFUL,
    /** The service failed. */
    SERVICE_FAILED,
    /** The user canceled the service. */
    USER_CANCELED,
    /** The service does not apply to the device. */
    NOT_APPLICABLE,
    /** The YubiKey token the service used is no longer valid. */
    YUBIKEY_TOKEN_IS_INVALID
}
