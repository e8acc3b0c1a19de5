package com.velnenor.cs.ess.shared.login;

/**
 * Why the server refused a new password. The server names these as the reasons of a 400 answer
 * to a password change.
 */
public enum PasswordErrorStatus {
    /** The new password is not complex enough. */
    INSUFFICIENT_COMPLEXITY,
    /** The new password was used recently. */
    RECENTLY_USED
}
