/*
 * Drives the communication bundles inside the framework against a stub server started before all
 * tests, reaching services by class name and calling them reflectively. One test logs in and
 * checks the online state and the environment name. The other checks which events a refused login
 * posts, using an event list that is cleared before each refusal.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.stub.server.StubServer;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * com.velnenor.swup.ecs.communication.impl starts before com.velnenor.swup.communication.manager, so the CommunicationManager is registered; it logs in to the backend
 * stand-in on 127.0.0.1, goes online, and the facade maps refused logins to their events.
 */
class CommunicationTest extends Equinox {

    private static StubServer aServer;
    private static List<String> aEvents;

    @BeforeAll
    static void startStandInAndRecordEvents() throws Exception {
        aServer = startStandIn();
        aEvents = recordEvents();
    }

    @AfterAll
    static void stopStandIn() {
        aServer.stop();
    }

    @Test
    void managerLogsInGoesOnlineAndReadsTheServer() throws Exception {
        Object vManager = service("com.velnenor.swup.communication.manager.CommunicationManager");
        assertEquals(true, call(vManager, "isOnline", false));
        call(vManager, "createServerFacade", "anna@repair.example", "Anna-pass-1", "", true);
        assertEquals(true, call(vManager, "isOnline", false, false));
        assertNotNull(service("com.velnenor.swup.ecs.communication.api.ESSFacade"));
        // The environment name to display comes from the server the manager logged in to.
        assertEquals(Optional.of("STAND-IN"), call(call(vManager, "getEnvironmentInfo"), "getEnvironmentNameToDisplay"));
    }

    @Test
    void refusedLoginsPostTheirEventsAndAnExpiredPasswordCanBeChanged() throws Exception {
        Object vManager = service("com.velnenor.swup.communication.manager.CommunicationManager");
        assertEquals(List.of("InvalidCredentialsEvent"), refuse(vManager, "anna@repair.example", "wrong"));
        // Each refused user maps to exactly one event; a locked-out account posts a logout request
        // that carries its reason.
        assertEquals(List.of("LogoutRequestEvent:LOCKED_OUT"), refuse(vManager, "lars@repair.example", "Lars-pass-1"));
        assertEquals(List.of("ChangePasswordEvent"), refuse(vManager, "olga@repair.example", "Olga-pass-1"));
        // The login with the expired password keeps its facade, through which the password is changed.
        call(vManager, "changePassword", "Olga-pass-2");
        // After the password change the manager counts as online again.
        assertEquals(true, call(vManager, "isOnline", false, false));
    }

    /** The events that a refused login posted. */
    private static List<String> refuse(Object pManager, String pUser, String pPassword) {
        // Cleared first so that the list holds only this login's events.
        aEvents.clear();
        InvocationTargetException vException = assertThrows(InvocationTargetException.class,
                () -> call(pManager, "createServerFacade", pUser, pPassword, "", true));
        // The reflective call wraps the refusal, so its cause must be an AuthorizationException,
        // matched by simple name.
        assertTrue(vException.getCause().getClass().getSimpleName().equals("AuthorizationException"), vException::toString);
        // Copied so that the returned list does not change when aEvents is later cleared or
        // filled.
        return List.copyOf(aEvents);
    }
}
