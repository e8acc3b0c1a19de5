package com.velnenor.cs.ess.shared.login;

/**
 * Why the server refused a login. The server names these in the headers of a 401 answer.
 */
public enum LoginErrorStatus {
    /** Wrong user name or password. */
    INVALID_CREDENTIALS("Invalid credentials"),
    /** The password has expired. */
    EXPIRED_PASSWORD("Expired password"),
    /** The password must be changed before the account can be used. */
    FORCE_CHANGE("Password change required"),
    /** The account is disabled. */
    DISABLED("Account disabled"),
    /** The account's e-mail address is not verified. */
    EMAIL_NOT_VERIFIED("E-mail not verified"),
    /** The account is locked after too many failed logins. */
    LOCKED_OUT("Account locked"),
    /** The account is deleted. */
    DELETED("Account deleted"),
    /** The account waits for approval. */
    PENDING_APPROVAL("Account pending approval");

    private final String aDisplayName;

    LoginErrorStatus(String pDisplayName) {
        aDisplayName = pDisplayName;
    }

    /**
     * @return the text to show for the status.
     */
    public String getDisplayName() {
        return aDisplayName;
    }
}
