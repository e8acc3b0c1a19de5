package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.stub.server.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * 021 starts before 003, so the CommunicationManager is registered; it logs in to the backend
 * stand-in on 127.0.0.1, goes online, and the facade maps refused logins to their events.
 */
class CommunicationTest extends Equinox {

    private static final String RECORDER = "com.velnenor.swup.product.EventRecorder";
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static StubServer aServer;

    @BeforeAll
    static void startStandInAndRecordEvents() throws Exception {
        aServer = StubServer.start(Path.of("../stubs/server/data"), 0);
        // Over the defaults, as plugin_customization.ini is at a real start; the port is the test's own.
        Object vNode = call(findBundle("org.eclipse.equinox.preferences")
                .loadClass("org.eclipse.core.runtime.preferences.InstanceScope").getField("INSTANCE").get(null),
                "getNode", "content.dist.server");
        call(vNode, "put", "scheme", "http");
        call(vNode, "put", "host", "127.0.0.1");
        call(vNode, "put", "port", String.valueOf(aServer.getPort()));

        Bundle vApi = findBundle("com.velnenor.cs.client.api");
        ClassLoader vLoader = new ClassLoader(null) {
            @Override
            protected Class<?> loadClass(String pName, boolean pResolve) throws ClassNotFoundException {
                if (!RECORDER.equals(pName)) {
                    return vApi.loadClass(pName);
                }
                try (InputStream vIn = ClassLoader.getSystemResourceAsStream(RECORDER.replace('.', '/') + ".class")) {
                    byte[] vBytes = vIn.readAllBytes();
                    return defineClass(pName, vBytes, 0, vBytes.length);
                } catch (IOException vException) {
                    throw new ClassNotFoundException(pName, vException);
                }
            }
        };
        call(service("com.velnenor.cs.ma.client.eventservice.api.EventService"), "addEventListener",
                vLoader.loadClass(RECORDER).getConstructor(List.class).newInstance(EVENTS),
                vApi.loadClass("com.velnenor.cs.ma.client.eventservice.api.Event"));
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
        assertEquals(Optional.of("STAND-IN"), call(call(vManager, "getEnvironmentInfo"), "getEnvironmentNameToDisplay"));
    }

    @Test
    void refusedLoginsPostTheirEventsAndAnExpiredPasswordCanBeChanged() throws Exception {
        Object vManager = service("com.velnenor.swup.communication.manager.CommunicationManager");
        assertEquals(List.of("InvalidCredentialsEvent"), refuse(vManager, "anna@repair.example", "wrong"));
        assertEquals(List.of("LogoutRequestEvent:LOCKED_OUT"), refuse(vManager, "lars@repair.example", "Lars-pass-1"));
        assertEquals(List.of("ChangePasswordEvent"), refuse(vManager, "olga@repair.example", "Olga-pass-1"));
        // The login with the expired password keeps its facade, through which the password is changed.
        call(vManager, "changePassword", "Olga-pass-2");
        assertEquals(true, call(vManager, "isOnline", false, false));
    }

    /** The events that a refused login posted. */
    private static List<String> refuse(Object pManager, String pUser, String pPassword) {
        EVENTS.clear();
        InvocationTargetException vException = assertThrows(InvocationTargetException.class,
                () -> call(pManager, "createServerFacade", pUser, pPassword, "", true));
        assertTrue(vException.getCause().getClass().getSimpleName().equals("AuthorizationException"), vException::toString);
        return List.copyOf(EVENTS);
    }
}
