/*
 * Lists the outcomes of login and password operations. Each outcome carries the message text read
 * from Messages when the enum is initialized, and getMessage returns that text.
 */
package com.velnenor.swup.ma.client.repair.lifecycle;

import com.velnenor.swup.ma.client.repair.internal.Messages;

/**
 * The Enum LoginStatus.
 */
public enum LoginStatus {
    /**
     * The two CHANGE_PASSWORD outcomes carry the texts for password update errors, while the
     * others carry login texts.
     */
    CHANGE_PASSWORD_INSUFFICIENT_COMPLEXITY(Messages.Pro_UpdatePassword_Error_InsufficientComplexity),
    CHANGE_PASSWORD_RECENTLY_USED(Messages.Pro_UpdatePassword_Error_RecentlyUsed),
    /**
     * LOGGED_IN and LOGGED_OUT carry an empty string instead of a Messages entry.
     */
    LOGGED_IN(""),
    LOG_IN_FAILED(Messages.Pro_LogIn_Error_IncorrectUserNamePassword),
    LOG_IN_FAILED_DISABLED(Messages.Pro_LogIn_Error_AccountDisabled),
    LOG_IN_FAILED_DELETED(Messages.Pro_LogIn_Error_AccountDeleted),
    LOG_IN_FAILED_LOCKED_OUT(Messages.Pro_LogIn_Error_AccountLockedOut),
    /**
     * Shares its message entry with LOG_IN_FAILED, so callers that need to tell the two apart must
     * compare the constants, not their messages.
     */
    LOG_IN_FAILED_INVALID_CREDENTIALS(Messages.Pro_LogIn_Error_IncorrectUserNamePassword),
    LOG_IN_FAILED_PENDING_APPROVAL(Messages.Pro_LogIn_Error_AccountPendingApproval),
    LOG_IN_FAILED_EMAIL_NOT_VERIFIED(Messages.Pro_LogIn_Error_AccountNotVerified),
    LOGGED_OUT(""),
    NO_NETWORK(Messages.Pro_LogIn_Error_NoNetwork),
    PASSWORD_EXPIRED(Messages.Pro_LogIn_Error_PasswordExpired),
    PASSWORD_EXPIRED_FORCE_CHANGE(Messages.Pro_LogIn_Error_PasswordExpiredForced),
    PASSWORD_EXPIRES_SOON(Messages.Pro_LogIn_Error_PasswordExpirationWarning),
    PRODUCT_SYNC_FAILED(Messages.Pro_LogIn_Error_ProductSynchronizationError),
    SECURITY_STATE_SYNC_FAILED(Messages.Pro_LogIn_Error_SecurityStateSynchronizationError),
    UNKNOWN_INTERNAL_ERROR(Messages.Pro_LogIn_Error_Internal),
    USER_PERMISSIONS(Messages.Pro_LogIn_Error_UserPermissions);

    /**
     * Set only by the constructor and never reassigned afterwards.
     */
    private String aMessage;

    /**
     * Instantiates a new login status.
     *
     * @param pMessage the message
     */
    LoginStatus(String pMessage) {
        aMessage = pMessage;
    }

    /**
     * Gets the message.
     *
     * @return message
     */
    public String getMessage() {
        return aMessage;
    }
}
