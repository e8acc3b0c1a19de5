package com.velnenor.swup.ecs.communication.api.password;

/**
 * Representation of the expiration values for a password.
 */
public class PasswordExpiration
{

    /**
     * Counted in seconds. No range check is done, so zero or negative values are kept unchanged.
     */
    private final long aRemainingSeconds;

    private final boolean aIsNotificationExpected;

    /**
     * @param pRemainingSeconds Amount of seconds remaining until the password expires.
     * @param pIsNotification If an expiration notification is expected.
     */
    public PasswordExpiration( long pRemainingSeconds, boolean pIsNotification )
    {
        aRemainingSeconds = pRemainingSeconds;
        aIsNotificationExpected = pIsNotification;
    }

    /**
     * @return Amount of seconds remaining until the password expires.
     */
    public long getRemainingSeconds()
    {
        return aRemainingSeconds;
    }

    /**
     * @return If an expiration notification is expected.
     */
    public boolean isIsNotificationExpected()
    {
        // Named isIsNotificationExpected, not isNotificationExpected as in EmailExpiration.
        // Renaming it changes the accessor that callers use.
        return aIsNotificationExpected;
    }

}
