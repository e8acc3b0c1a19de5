/*
 * Runs a user behavior event through the UB service, the GAUS implementation and the GAUS client
 * library to a local StubServer, then checks what the server stored under target/uploads/gaus. The
 * four tests share the server, the preferences and the folders, and they run in the order given:
 * switched off, delivered, held while the server is down then resent, and off unless forced.
 * initGaus fills the GAUS service's private storages by reflection and calls initRUMTracking, and
 * initUb re-initializes the UB service after preference changes. click posts a MenuClickEvent, and
 * reports reads the files the server stored.
 */
package com.velnenor.swup.product;

import static com.velnenor.swup.product.RcaTest.preferences;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.stub.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;

/**
 * A user behavior event posted in Equinox goes through com.velnenor.swup.ub.impl (stored, then sent), com.velnenor.swup.ub.gaus.impl (translated)
 * and the GAUS client stand-in to the stand-in server on 127.0.0.1, which stores the report.
 * com.velnenor.swup.ub.gaus.impl's init reads the screen through AWT, which a headless build has not, so the test builds the
 * client as init does after that point.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UsageStatisticsTest extends Equinox {

    private static final Path DATA = Path.of("../stubs/server/data");
    /** rum/storage.location; the events' location has the same key, so the same value. */
    private static final File EVENTS = new File(PRODUCT, "rum_gaus");
    /**
     * Holds the events that could not be sent; it has one entry while the server is down and is
     * empty after each delivery.
     */
    private static final File STORED = new File(EVENTS, "storage");
    /**
     * Where the server writes each report it accepts.
     */
    private static final Path UPLOADS = Path.of("../stubs/server/target/uploads/gaus");
    private static StubServer aServer;

    @BeforeAll
    static void pointGausAtTheStandIn() throws Exception {
        // Kept in a static field so that the third test can replace it and stopStandIn stops
        // whichever server is current.
        aServer = startStandIn();
        // com.velnenor.swup.ub.gaus.impl makes its server URL of the tracking scheme and host only.
        preferences("emma.tracking", "scheme", "http", "host", "127.0.0.1:" + aServer.getPort());
        // Clears events, uploads and GAUS storage from earlier runs. Walking in reverse order
        // deletes files before their folders, because File.delete removes a folder only when it is
        // empty.
        for (Path vFolder : List.of(EVENTS.toPath(), UPLOADS, PRODUCT.toPath().resolve("gaus"))) {
            if (Files.exists(vFolder)) {
                try (Stream<Path> vFiles = Files.walk(vFolder)) {
                    vFiles.sorted(Comparator.reverseOrder()).forEach(pFile -> pFile.toFile().delete());
                }
            }
        }
    }

    @AfterAll
    static void stopStandIn() {
        aServer.stop();
    }

    @Test
    @Order(1)
    void usageStatisticsSwitchedOffKeepEventsAway() throws Exception {
        // Forced sending is on, so only the two switches that follow can keep events away: the rum
        // enabled preference, then the user's anonymous.usage choice, each followed by initUb.
        preferences("gaus.send.rum", "forceenabled", "true");
        initGaus();
        preferences("rum", "enabled", "false");
        initUb();
        click("help");
        preferences("rum", "enabled", "true");
        Object vUser = call(call(service("org.eclipse.core.runtime.preferences.IPreferencesService"), "getRootNode"),
                "node", "configuration/client");
        call(vUser, "putBoolean", "anonymous.usage", false);
        initUb();
        click("help");
        // Restored for the later tests; neither click may have left a stored event or an upload.
        call(vUser, "putBoolean", "anonymous.usage", true);
        assertFalse(STORED.exists() || Files.exists(UPLOADS));
    }

    @Test
    @Order(2)
    void anEventGoesThroughUbAndGausToTheServer() throws Exception {
        File vOld = new File(EVENTS, "old.json");
        File vRecent = new File(EVENTS, "recent.json");
        EVENTS.mkdirs();
        Files.writeString(vOld.toPath(), "{}");
        // Dated 31 days back, just past the 30-day limit that initUb is expected to enforce.
        vOld.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        Files.writeString(vRecent.toPath(), "{}");
        initUb();
        assertFalse(vOld.exists(), "older than 30 days");
        assertTrue(vRecent.exists());

        click("help");
        List<String> vReports = reports();
        assertEquals(1, vReports.size());
        assertTrue(vReports.get(0).contains("\"type\" : \"event.device.client.RUM\""), vReports.get(0));
        // Whitespace is removed so the check does not depend on how the JSON is laid out.
        assertTrue(vReports.get(0).replaceAll("\\s", "").contains("\"category\":\"menu\",\"type\":\"user\",\"label\":\"help\""));
        assertTrue(vReports.get(0).contains("\"client-name\" : [ \"RepairClient\" ]"));
        // The delivered event no longer stays in storage.
        assertEquals(0, STORED.list().length);
    }

    @Test
    @Order(3)
    void eventsWaitWhileTheServerIsAway() throws Exception {
        int vPort = aServer.getPort();
        // The port is kept for the restart below, because the tracking host preference already
        // holds it.
        aServer.stop();
        click("settings");
        // Undelivered, the settings event waits in storage.
        assertEquals(1, STORED.list().length);
        // A new server has forgotten the client's registration: the client registers again.
        aServer = StubServer.start(DATA, vPort);
        // This click sends the held settings event with the new one, so the second report carries
        // both labels and storage empties again.
        click("about");
        List<String> vReports = reports();
        assertEquals(2, vReports.size());
        assertTrue(vReports.get(1).contains("\"label\" : \"settings\"") && vReports.get(1).contains("\"label\" : \"about\""));
        assertEquals(0, STORED.list().length);
    }

    @Test
    @Order(4)
    void rumIsOffForThisClientUnlessForced() throws Exception {
        Bundle vGaus = findBundle("com.velnenor.swup.ub.gaus.impl");
        // The GAUS bundle is restarted with forceenabled false, then initGaus and initUb redo its
        // setup. The click after that must be neither stored nor sent, so the count stays at the
        // two earlier reports.
        vGaus.stop();
        preferences("gaus.send.rum", "forceenabled", "false");
        vGaus.start();
        initGaus();
        initUb();
        click("help");
        assertEquals(0, STORED.list().length);
        assertEquals(2, reports().size());
    }

    private static void initUb() throws Exception {
        call(service("com.velnenor.swup.ub.api.UBService"), "initializeService", true);
    }

    private static void click(String pItem) throws Exception {
        Object vEvent = findBundle("com.velnenor.cs.client.api").loadClass("com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent")
                .getConstructor(String.class).newInstance(pItem);
        call(service("com.velnenor.cs.ma.client.eventservice.api.EventService"), "postEvent", vEvent);
    }

    /** What GausServiceImpl.init does once it has the screen's size and resolution. */
    static void initGaus() throws Exception {
        Object vGaus = service("com.velnenor.swup.ub.gaus.api.GausService");
        Bundle vClient = findBundle("com.sony.gaus.client");
        Class<?> vFactory = vClient.loadClass("com.sony.gaus.client.jvm.GausStorageFactory");
        // initiateStorage gets a path prefix under the product folder and a hardware id; the
        // context it returns yields all three storages below.
        Object vContext = vFactory.getMethod("initiateStorage", String.class, String.class)
                .invoke(null, new File(PRODUCT, "gaus/RepairClient_Stand-insession-").getPath(), "hardware id");
        // Each pair names a field of the GAUS service and the factory getter that fills it from
        // the storage context.
        for (String[] vStorage : new String[][] {{"aEncryptedClientConfigurationStorage", "getClientConfigurationStorage"},
            {"aEncryptedItemStorage", "getGausItemStorage"}, {"aEncryptedSessionStorage", "getSessionStorage"}}) {
            Field vField = vGaus.getClass().getDeclaredField(vStorage[0]);
            vField.setAccessible(true);
            vField.set(vGaus, vFactory.getMethod(vStorage[1], vContext.getClass()).invoke(null, vContext));
        }
        // Loaded through the service's own class loader, since the class belongs to the
        // implementation bundle; the fixed strings replace what init would read from the system
        // and the screen.
        Object vParameters = vGaus.getClass().getClassLoader().loadClass("com.velnenor.swup.ub.gaus.impl.DynamicParametersBlocking")
                .getConstructors()[0].newInstance("RepairClient", "1.0.0", "hardware id", "en", "en", "amd64", "Linux", "6", "1920x1080", "96");
        Object vWrapped = vClient.loadClass("com.sony.gaus.client.GausStorageBlocking").getMethod("createWrapper",
                vClient.loadClass("com.sony.gaus.client.GausStorageBlocking$GausDynamicParameterStorageBlocking")).invoke(null, vParameters);
        Object vCredentials = vClient.loadClass("com.sony.gaus.client.data.GausProductCredentials").getConstructors()[0]
                .newInstance("repair-client-stand-in", "gaus-stand-in-secret");
        Object vKey = vClient.loadClass("com.sony.gaus.client.data.GausClientPublicKey").getConstructors()[0]
                .newInstance("k1", "stand-in key");
        // initRUMTracking must report true, or every later send in these tests would be
        // meaningless.
        assertEquals(true, call(vGaus, "initRUMTracking", vCredentials, vKey, vParameters, vWrapped));
    }

    /** The reports the server stored, oldest first. */
    private static List<String> reports() throws Exception {
        // Before the first upload the folder does not exist, and that means no reports.
        if (!Files.exists(UPLOADS)) {
            return List.of();
        }
        try (Stream<Path> vFiles = Files.walk(UPLOADS)) {
            // Only regular files are read, ordered by file name. A read failure inside the lambda
            // is rethrown as AssertionError, since the stream cannot pass on a checked
            // IOException.
            return vFiles.filter(Files::isRegularFile).sorted(Comparator.comparing(Path::getFileName)).map(pFile -> {
                try {
                    return Files.readString(pFile);
                } catch (java.io.IOException vException) {
                    throw new AssertionError(vException);
                }
            }).toList();
        }
    }
}
