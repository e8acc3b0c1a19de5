package com.velnenor.cs.ma.fc.core.user;

import java.util.Locale;

/**
 * A user's password.
 */
public class Password {

    /**
     * The shortest password accepted.
     */
    public static final int MIN_LENGTH = 8;

    private final String aValue;

    /**
     * @param pValue the password as entered
     */
    public Password(String pValue) {
        aValue = pValue;
    }

    /**
     * @return the password as entered
     */
    public String getValue() {
        return aValue;
    }

    /**
     * The rule a new password must meet: at least {@link #MIN_LENGTH} characters, at least one
     * upper-case letter, one lower-case letter and one digit, and it must not contain the user's
     * name (ignoring case).
     *
     * @param pPassword the password to check, may be null
     * @param pUserName the user the password is for
     * @return true if the password meets the rule
     */
    public static boolean isValid(String pPassword, UserName pUserName) {
        if (pPassword == null || pPassword.length() < MIN_LENGTH
            || pPassword.chars().noneMatch(Character::isUpperCase)
            || pPassword.chars().noneMatch(Character::isLowerCase)
            || pPassword.chars().noneMatch(Character::isDigit)) {
            return false;
        }
        String vName = pUserName == null || pUserName.getName() == null ? "" : pUserName.getName();
        return vName.isEmpty()
            || !pPassword.toLowerCase(Locale.ROOT).contains(vName.toLowerCase(Locale.ROOT));
    }
}
