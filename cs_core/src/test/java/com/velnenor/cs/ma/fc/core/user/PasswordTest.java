/*
 * Checks the password rule: enough length, upper and lower case, a digit, and no copy of the user
 * name.
 */
package com.velnenor.cs.ma.fc.core.user;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordTest {

    private static final UserName USER = new UserName("Anna.Berg");

    @Test
    void aPasswordNeedsLengthMixedCaseAndADigitAndMustNotHoldTheUserName() {
        assertTrue(Password.isValid("Secret123", USER));
        assertFalse(Password.isValid("Secr3t", USER));
        assertFalse(Password.isValid("secret123", USER));
        assertFalse(Password.isValid("SECRET123", USER));
        assertFalse(Password.isValid("SecretOne", USER));
        // The name is found regardless of case, so "ANNA.berg" inside fails; the empty user name
        // on the last line blocks nothing.
        assertFalse(Password.isValid("xANNA.berg1", USER));
        assertFalse(Password.isValid(null, USER));
        assertTrue(Password.isValid("Secret123", new UserName("")));
    }
}
