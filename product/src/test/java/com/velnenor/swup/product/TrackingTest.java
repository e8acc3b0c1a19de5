/*
 * Drives the tracking service end to end after a login event. It stops the bundled GAUS
 * implementation, points the emma.tracking preferences at a local StubServer, and posts the login
 * twice: first with no GAUS service, then after registering a proxy GausService that records each
 * doReportTracking argument array in aReports. It then sends a success report carrying a session
 * log and checks that the report reaches the proxy with the log replaced by a storage viewer URL.
 * Of two identification failures, only the first is reported. waitFor polls files, aReports and
 * thread stacks because uploading runs on a background thread.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.stub.server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * com.velnenor.swup.ecs.tracking.impl after a login: a report is handed to the GAUS service (a stand-in registered here in place of
 * com.velnenor.swup.ub.gaus.impl's, which the test stops) and its session log goes to the log storage of the backend stand-in, which
 * the emma.tracking preferences point at. The stand-in takes only a well-formed upload request and
 * a log in the secured format.
 */
class TrackingTest extends Equinox {

    private static final String API = "com.velnenor.swup.ecs.tracking.api";
    private static final String CLIENT_API = "com.velnenor.cs.client.api";
    private static final String EVENTS = "com.velnenor.cs.ma.client.eventservice.api.events.";

    /**
     * The proxy can be called from a thread other than the test's, so the list is a concurrent
     * one; each element is the argument array of one doReportTracking call.
     */
    private final List<Object[]> aReports = new CopyOnWriteArrayList<>();

    @Test
    void reportGoesToGausAndItsLogToTheStorageAndIdentificationFailuresAreThrottled() throws Exception {
        // com.velnenor.swup.ub.gaus.impl's GAUS service, unconfigured here, would be found first: the reports go to this test's own.
        findBundle("com.velnenor.swup.ub.gaus.impl").stop();
        // Port 0 makes the server pick a free port, which goes into the port preference below.
        StubServer vServer = StubServer.start(Path.of("../stubs/server/data"), 0);
        Object vPreferences = call(call(service("org.eclipse.core.runtime.preferences.IPreferencesService"),
                "getRootNode"), "node", "instance/emma.tracking");
        call(vPreferences, "put", "scheme", "http");
        call(vPreferences, "put", "host", "127.0.0.1");
        call(vPreferences, "put", "port", String.valueOf(vServer.getPort()));

        // The login's data folder; the test then looks for tracking's outgoing reports and logs
        // under tracking_gaus in it.
        File vData = Files.createTempDirectory("tracking").toFile();
        File vOutgoing = new File(vData, "tracking_gaus/outgoing");
        File vLogs = new File(vData, "tracking_gaus/logs");
        Bundle vClientApi = findBundle(CLIENT_API);
        Object vClientInfo = vClientApi.loadClass("com.velnenor.cs.ma.client.api.client.ClientInfoHelper")
                .getMethod("getClientInfo").invoke(null);
        // Takes the first public constructor, which must accept the user name, the data folder
        // path and the client info in that order.
        Object vLogin = vClientApi.loadClass(EVENTS + "UserLoggedInEvent").getConstructors()[0]
                .newInstance("tester", vData.getPath(), vClientInfo);
        Object vEvents = service("com.velnenor.cs.ma.client.eventservice.api.EventService");
        call(vEvents, "postEvent", vLogin);
        // With no GAUS service there is no thread to wait on, so a fixed pause gives the login
        // handling time before checking that no outgoing folder was made.
        Thread.sleep(1000);
        assertFalse(vOutgoing.exists(), "no GAUS service yet, so no storage");

        registerGaus();
        call(vEvents, "postEvent", vLogin);
        // Waits until a thread named TrackingUploadThreadGaus is blocked in a method named take,
        // so the upload loop is running and idle before any report is sent.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName()
                .equals("TrackingUploadThreadGaus") && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("take"))));

        Object vTracking = service(API + ".TrackingService");
        Object vReport = report("U1", "SUCCESS");
        // A viewable .log entry with known text, added to the report's log list below; its text
        // must later show up only through the log storage, never inside the report JSON.
        Object vLog = findBundle(API).loadClass(API + ".xml.ExecutionInfoRepresentation$LogRepresentation")
                .getConstructor().newInstance();
        call(vLog, "setViewable", true);
        call(vLog, "setExtension", "log");
        call(vLog, "setData", "the session log");
        ((List<Object>) call(call(call(call(vReport, "getConnectedDeviceTracking"), "getExecutionInfo"), "getLogs"),
                "getLogs")).add(vLog);
        call(vTracking, "sendTrackingData", vReport);
        // The log file is removed only when the storage took it (200).
        waitFor(() -> aReports.size() == 1 && vLogs.list().length == 0);
        String vJson = (String) aReports.get(0)[0];
        // The second argument is the client end time set in report(): 1500 ms after the epoch,
        // rendered as an ISO instant.
        assertEquals("1970-01-01T00:00:01.500Z", aReports.get(0)[1]);
        assertTrue(vJson.contains("\"update-id\": \"U1\"") && vJson.contains("\"rca-data-collecting-status\": \"NOT_APPLICABLE\""));
        assertFalse(vJson.contains("the session log") || vJson.contains("Ti9B"), vJson);
        // The viewer URL of the one upload requested, which holds the log.
        Matcher vUrl = Pattern.compile("\"session\": \\{[^}]*\"url\": \"(http://127\\.0\\.0\\.1:" + vServer.getPort()
                + "/emma-logstorage/view/[^\"]+)\"").matcher(vJson);
        assertTrue(vUrl.find(), vJson);
        // Fetching the viewer URL from the server shows that the stored file was named after the
        // update id, as U1_session.log.
        try (InputStream vIn = URI.create(vUrl.group(1)).toURL().openStream()) {
            String vView = new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(vView.matches("U1_session\\.log, \\d+ bytes, uploaded by Repair Client"), vView);
        }

        // Two identification failures in a row: only F1 reaches the proxy, so aReports ends with
        // two entries, and F2 is not in the outgoing folder.
        call(vTracking, "sendTrackingData", report("F1", "IDENTIFICATION_FAILED"));
        call(vTracking, "sendTrackingData", report("F2", "IDENTIFICATION_FAILED"));
        assertFalse(new File(vOutgoing, "F2").exists());
        waitFor(() -> aReports.size() == 2 && vOutgoing.list().length == 0);
        assertTrue(((String) aReports.get(1)[0]).contains("\"update-id\": \"F1\""));
        vServer.stop();
    }

    /** A report as the repair flow fills it, with the RCA status from a tracking event. */
    private static Object report(String pUpdateId, String pExitState) throws Exception {
        // Builds a fresh TrackingRepresentation, sets the update id, end time and exit state, then
        // populates it from a TrackingEvent made of the first TrackingDataKey and the first
        // CollectingStatus. The NOT_APPLICABLE check above rests on those first constants.
        Object vReport = findBundle(API).loadClass(API + ".xml.TrackingRepresentation").getConstructor().newInstance();
        Object vDevice = call(vReport, "getConnectedDeviceTracking");
        call(vDevice, "setUpdateId", pUpdateId);
        call(vDevice, "setClientEndTime", 1500L);
        call(call(vDevice, "getExecutionInfo"), "setExitState", pExitState);
        Bundle vClientApi = findBundle(CLIENT_API);
        Class<?> vKey = vClientApi.loadClass(EVENTS + "tracking.TrackingDataKey");
        Object vStatus = vClientApi.loadClass(EVENTS + "tracking.CollectingStatus").getEnumConstants()[0];
        Object vEvent = vClientApi.loadClass(EVENTS + "tracking.TrackingEvent").getConstructor(vKey, Object.class)
                .newInstance(vKey.getEnumConstants()[0], vStatus);
        // populate must return true for this event, or the test fails here rather than on the
        // JSON.
        assertEquals(true, call(vReport, "populate", vEvent));
        return vReport;
    }

    /**
     * The proxy records doReportTracking calls and answers getConfiguration with a configuration
     * built from null, false and true. hashCode gets the identity hash because a null answer for
     * an int return would throw NullPointerException; every other method returns null.
     */
    private void registerGaus() throws Exception {
        Bundle vGausApi = findBundle("com.velnenor.swup.ub.gaus.api");
        Class<?> vService = vGausApi.loadClass("com.velnenor.swup.ub.gaus.api.GausService");
        Object vConfiguration = vGausApi.loadClass("com.velnenor.swup.ub.gaus.api.GausConfiguration")
                .getConstructor(String.class, boolean.class, boolean.class).newInstance(null, false, true);
        // The proxy uses the API bundle's class loader so that its class can see GausService.
        Object vGaus = Proxy.newProxyInstance(vService.getClassLoader(), new Class<?>[] {vService}, (p, m, a) -> {
            if (m.getName().equals("doReportTracking")) {
                aReports.add(a);
            }
            return m.getName().equals("getConfiguration") ? vConfiguration
                    : m.getName().equals("hashCode") ? System.identityHashCode(p) : null;
        });
        // Registered with no properties through the test's bundle context, alongside any other
        // GausService.
        aContext.registerService(vService.getName(), vGaus, null);
    }

    /**
     * Polls every 100 ms up to 200 times, about 20 seconds, then asserts once more, so a condition
     * that is still false fails the test.
     */
    private static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
        for (int i = 0; i < 200 && !pCondition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(pCondition.getAsBoolean());
    }
}
