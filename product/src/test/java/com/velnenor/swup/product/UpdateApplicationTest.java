/*
 * Checks the update application handler against a local StubServer's updateApplication feed. After
 * the update.application url preference is set, the service reports that URL, and its updater
 * finds no newer version. update(), given a recording ApplicationExecutionController proxy and a
 * NullProgressMonitor, makes no call on the controller. The server is stopped in finally, whatever
 * fails.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velnenor.swup.stub.server.StubServer;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The registered UpdateApplicationHandlerService, pointed at the update feed of the backend
 * stand-in, whose newest RepairClient is this client's version: no update, and update() leaves
 * the application alone. (An update found, downloaded and verified: ua_handler's tests.)
 */
class UpdateApplicationTest extends Equinox {

    private static final String API = "com.velnenor.cs.ma.client.api.";

    @Test
    void theCurrentClientGetsNoUpdate() throws Exception {
        StubServer vServer = StubServer.start(Path.of("../stubs/server/data"), 0);
        try {
            // Port 0 above gives a free port, so the feed URL is built from the port the server
            // actually got.
            String vFeed = "http://127.0.0.1:" + vServer.getPort() + "/updateApplication";
            call(call(call(service("org.eclipse.core.runtime.preferences.IPreferencesService"), "getRootNode"),
                    "node", "instance/update.application"), "put", "url", vFeed);
            Object vService = service(API + "UpdateApplicationHandlerService");
            // The handler reports exactly the URL written to the preference, wrapped in an
            // Optional.
            assertEquals(Optional.of(new URL(vFeed)), call(vService, "getApplicationUpdateUrl"));

            // Present only with the SecurityService to verify updates with.
            Object vUpdater = ((Optional<?>) call(vService, "getApplicationUpdater")).get();
            // The cast to Object passes the empty String array as one argument instead of
            // spreading it as the argument list; the result is compared by its name.
            assertEquals("NO_UPDATE_AVAILABLE", call(vUpdater, "checkForNewVersion", (Object) new String[0]).toString());

            Class<?> vControllerType = findBundle("com.velnenor.cs.client.api")
                    .loadClass(API + "updateapplicationhandler.ApplicationExecutionController");
            List<String> vCalls = new ArrayList<>();
            // Each controller method is recorded by name and returns null, so an empty list
            // afterwards shows that update left the application alone.
            Object vController = Proxy.newProxyInstance(vControllerType.getClassLoader(), new Class<?>[] {vControllerType},
                    (pProxy, pMethod, pArguments) -> {
                        vCalls.add(pMethod.getName());
                        return null;
                    });
            Object vMonitor = findBundle("com.velnenor.cs.generic")
                    .loadClass("com.velnenor.cs.generic.progress.NullProgressMonitor").getConstructor().newInstance();
            call(vUpdater, "update", vController, vMonitor, "Downloading");
            assertEquals(List.of(), vCalls);
        } finally {
            vServer.stop();
        }
    }
}
