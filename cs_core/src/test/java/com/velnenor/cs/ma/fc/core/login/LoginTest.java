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
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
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

    private final LoginFactory aFactory = new LoginFactory(Fakes.of(CommunicationManager.class, Map.of(
        "createServerFacade", (Fakes.Answer) pArgs -> aLogins.add(Arrays.asList(pArgs)) && fail(),
        "changePassword", (Fakes.Answer) pArgs -> fail())));

    private boolean fail() throws Throwable {
        if (aFailure != null) {
            throw aFailure;
        }
        return true;
    }

    @Test
    void aliasLoginIsAnonymousOnTheAliasTypesPathAndReloginKeepsTheUser() throws Exception {
        ServerAliasLoginContext vLogin = aFactory.getServerAliasLogin();
        assertEquals("/public", vLogin.login(new UserAliasId("US", UserAliasId.UserAliasType.RC_COMMERCIAL)));
        assertTrue(vLogin.relogin("/noncom"));
        aFailure = new IOException("offline");
        assertFalse(vLogin.relogin("/public"));
        assertTrue(assertThrows(LoginFailedException.class, () -> vLogin.login(null)).getCause() instanceof IOException);
        assertEquals(List.of(Arrays.asList("US", null, "/public", false), Arrays.asList("US", null, "/noncom", false),
            Arrays.asList("US", null, "/public", false), Arrays.asList(null, null, "/public", false)), aLogins);
    }

    @Test
    void userLoginTellsAnExpiredPasswordFromARefusal() throws Exception {
        aFactory.getServerLogin().login(new UserName("anna"), new Password("Secret1a"));
        assertEquals(Arrays.asList("anna", "Secret1a", "/noncom", true), aLogins.get(0));
        aFailure = new AuthorizationException("401", List.of("EXPIRED_PASSWORD"));
        assertThrows(CredentialExpiredException.class,
            () -> aFactory.getServerLogin().login(new UserName("anna"), new Password("Secret1a")));
        aFailure = new AuthorizationException("401", List.of("INVALID_CREDENTIALS"));
        assertFalse(assertThrows(LoginFailedException.class, () -> aFactory.getServerLogin()
            .login(new UserName("anna"), new Password("x"))) instanceof CredentialExpiredException);
    }

    @Test
    void passwordChangeKeepsTheNewPasswordAndMapsTheBackendsFailures() throws Exception {
        ServerLoginContext vLogin = aFactory.getServerLogin();
        vLogin.login(new UserName("anna"), new Password("Secret1a"));
        CoreUserRegistrator vRegistrator = new CoreUserRegistrator(vLogin.getCommunicationManager(), vLogin);
        vRegistrator.changePassword(new Password("Better2b"));
        vLogin.relogin("/noncom");
        assertEquals("Better2b", aLogins.get(1).get(1));

        aFailure = new BadRequestException("400", List.of("RECENTLY_USED"));
        Password vNew = new Password("Other3c");
        assertTrue(assertThrows(CredentialUpdateException.class, () -> vRegistrator.changePassword(vNew))
            .getCause() instanceof BadRequestException);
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
