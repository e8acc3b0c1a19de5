package com.velnenor.cs.ess.dist.representation.elevatedaccess;

/**
 * The result code of an elevated access request, the {@code responseCode} of its JSON answer.
 */
public enum ElevatedAccessErrorMessage {
    /** The request succeeded. */
    SUCCESS,
    /** The one-time password was wrong or used. */
    INVALID_OTP,
    /** The access token is unknown or expired. */
    INVALID_TOKEN
}
