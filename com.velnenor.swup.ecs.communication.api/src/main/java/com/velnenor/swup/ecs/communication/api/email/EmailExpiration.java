package com.velnenor.swup.ecs.communication.api.email;

/**
 * Representation of the expiration values for an email address.
 */
public class EmailExpiration
{

    /**
     * Counted in seconds. Nothing here checks the range, so zero or negative values are kept as
     * given.
     */
    private final long aRemainingSeconds;

    private final boolean aIsNotificationExpected;

    private final boolean aIsInReminderRange;

    /**
     * @param pRemainingSeconds The amount of seconds remaining until the email expires.
     * @param pIsNotification If an expiration notification is expected.
     * @param pIsInReminderRange If the {@link #getRemainingSeconds()} is in the range for expiration reminder
     *            notification.
     */
    public EmailExpiration( long pRemainingSeconds, boolean pIsNotification, boolean pIsInReminderRange )
    {
        // Stored as passed. Nothing checks that the reminder flag or the notification flag agrees
        // with the remaining seconds.
        aRemainingSeconds = pRemainingSeconds;
        aIsNotificationExpected = pIsNotification;
        aIsInReminderRange = pIsInReminderRange;
    }

    /**
     * @return The amount of seconds remaining until the email expires.
     */
    public long getRemainingSeconds()
    {
        return aRemainingSeconds;
    }

    /**
     * @return If an expiration notification is expected.
     */
    public boolean isNotificationExpected()
    {
        return aIsNotificationExpected;
    }

    /**
     * @return If the {@link #getRemainingSeconds()} is in the range for expiration reminder notification.
     */
    public boolean isInReminderRange()
    {
        return aIsInReminderRange;
    }

}
