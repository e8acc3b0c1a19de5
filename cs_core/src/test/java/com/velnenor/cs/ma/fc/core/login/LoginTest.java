/*
 * Checks login, relogin and password change against a fake communication manager whose calls can
 * be made to fail with a chosen throwable. The fake records each server facade request, so a test
 * can read which password a later login sent. Each test sets aFailure to take the backend offline
 * or to make it answer with an HTTP status.
 */
package com.velnenor.cs.ma.fc.core.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.test.Fakes;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LoginTest {

    private final List<List<Object>> aLogins = new ArrayList<>();
    private Throwable aFailure;

    /**
     * The list add returns true, so a request's arguments are recorded even when fail then throws;
     * the password change answer records nothing.
     */
    private final LoginFactory aFactory = new LoginFactory(Fakes.of(CommunicationManager.class, Map.of(
        "createServerFacade", (Fakes.Answer) pArgs -> aLogins.add(Arrays.asList(pArgs)) && fail(),
        "changePassword", (Fakes.Answer) pArgs -> fail())));

    /**
     * Throws the chosen failure once one is set, and it stays set for the rest of the test;
     * otherwise returns true so the recording answer can chain it with &&.
     */
    private boolean fail() throws Throwable {
        if (aFailure != null) {
            throw aFailure;
        }
        return true;
    }

    @Test
    void withoutTheBackendLoginAndReloginFail() throws Exception {
        aFailure = new IOException("offline");
        assertFalse(aFactory.getServerLogin().relogin("/public"));
        assertTrue(assertThrows(LoginFailedException.class, () -> aFactory.getServerAliasLogin().login(null))
            .getCause() instanceof IOException);
    }

    @Test
    void passwordChangeKeepsTheNewPasswordAndMapsTheBackendsFailures() throws Exception {
        ServerLoginContext vLogin = aFactory.getServerLogin();
        vLogin.login(new UserName("anna"), new Password("Secret1a"));
        CoreUserRegistrator vRegistrator = new CoreUserRegistrator(vLogin.getCommunicationManager(), vLogin);
        vRegistrator.changePassword(new Password("Better2b"));
        vLogin.relogin("/noncom");
        // Index 0 is the first login; the test expects the relogin after the change to be the
        // second request, with the new password as its second argument.
        assertEquals("Better2b", aLogins.get(1).get(1));

        Password vNew = new Password("Other3c");
        aFailure = new IOException("offline");
        assertTrue(assertThrows(CredentialUpdateException.class, () -> vRegistrator.changePassword(vNew))
            .hasIOException());
        aFailure = new CommunicationException("Status: 503", 503);
        assertEquals(503, assertThrows(BackendCommunicationException.class,
            () -> vRegistrator.changePassword(vNew)).getHttpStatusCode());
        assertThrows(PasswordNotChangeableException.class, () -> new CoreUserRegistrator(
            vLogin.getCommunicationManager(), aFactory.getServerAliasLogin()).changePassword(vNew));
    }
}
