package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * 023 after a login: a report is handed to the GAUS service (a stand-in registered here, as 042 is
 * not in the build) and its session log goes to the log storage, an HTTPS server on 127.0.0.1 that
 * the emma.tracking preferences point at.
 */
class TrackingTest extends Equinox {

    private static final String API = "com.velnenor.swup.ecs.tracking.api";
    private static final String CLIENT_API = "com.velnenor.cs.client.api";
    private static final String EVENTS = "com.velnenor.cs.ma.client.eventservice.api.events.";

    private final List<String> aRequests = new CopyOnWriteArrayList<>();
    private final List<Object[]> aReports = new CopyOnWriteArrayList<>();

    @Test
    void reportGoesToGausAndItsLogToTheStorageAndIdentificationFailuresAreThrottled() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "../stubs/keys/tls-ca.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        HttpsServer vServer = logStorage();
        String vLocal = "https://127.0.0.1:" + vServer.getAddress().getPort();
        Object vPreferences = call(call(service("org.eclipse.core.runtime.preferences.IPreferencesService"),
                "getRootNode"), "node", "instance/emma.tracking");
        call(vPreferences, "put", "host", "127.0.0.1");
        call(vPreferences, "put", "port", String.valueOf(vServer.getAddress().getPort()));

        File vData = Files.createTempDirectory("tracking").toFile();
        File vOutgoing = new File(vData, "tracking_gaus/outgoing");
        File vLogs = new File(vData, "tracking_gaus/logs");
        Bundle vClientApi = findBundle(CLIENT_API);
        Object vClientInfo = vClientApi.loadClass("com.velnenor.cs.ma.client.api.client.ClientInfoHelper")
                .getMethod("getClientInfo").invoke(null);
        Object vLogin = vClientApi.loadClass(EVENTS + "UserLoggedInEvent").getConstructors()[0]
                .newInstance("tester", vData.getPath(), vClientInfo);
        Object vEvents = service("com.velnenor.cs.ma.client.eventservice.api.EventService");
        call(vEvents, "postEvent", vLogin);
        Thread.sleep(1000);
        assertFalse(vOutgoing.exists(), "no GAUS service yet, so no storage");

        registerGaus();
        call(vEvents, "postEvent", vLogin);
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName()
                .equals("TrackingUploadThreadGaus") && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("take"))));

        Object vTracking = service(API + ".TrackingService");
        Object vReport = report("U1", "SUCCESS");
        Object vLog = findBundle(API).loadClass(API + ".xml.ExecutionInfoRepresentation$LogRepresentation")
                .getConstructor().newInstance();
        call(vLog, "setViewable", true);
        call(vLog, "setExtension", "log");
        call(vLog, "setData", "the session log");
        ((List<Object>) call(call(call(call(vReport, "getConnectedDeviceTracking"), "getExecutionInfo"), "getLogs"),
                "getLogs")).add(vLog);
        call(vTracking, "sendTrackingData", vReport);
        waitFor(() -> aRequests.size() == 2 && aReports.size() == 1 && vLogs.list().length == 0);
        assertEquals(List.of("POST /emma-logstorage/upload application/json",
                "PUT /emma-logstorage/logs/U1 application/octet-stream"), aRequests);
        String vJson = (String) aReports.get(0)[0];
        assertEquals("1970-01-01T00:00:01.500Z", aReports.get(0)[1]);
        assertTrue(vJson.contains("\"update-id\": \"U1\"") && vJson.contains("\"rca-data-collecting-status\": \"NOT_APPLICABLE\""));
        assertTrue(vJson.contains("\"session\": {") && vJson.contains("\"url\": \"" + vLocal + "/logviewer/L-U1\""));
        assertFalse(vJson.contains("the session log") || vJson.contains("Ti9B"), vJson);

        call(vTracking, "sendTrackingData", report("F1", "IDENTIFICATION_FAILED"));
        call(vTracking, "sendTrackingData", report("F2", "IDENTIFICATION_FAILED"));
        assertFalse(new File(vOutgoing, "F2").exists());
        waitFor(() -> aReports.size() == 2 && vOutgoing.list().length == 0);
        assertTrue(((String) aReports.get(1)[0]).contains("\"update-id\": \"F1\""));
        vServer.stop(0);
    }

    /** A report as the repair flow fills it, with the RCA status from a tracking event. */
    private static Object report(String pUpdateId, String pExitState) throws Exception {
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
        assertEquals(true, call(vReport, "populate", vEvent));
        return vReport;
    }

    private void registerGaus() throws Exception {
        Bundle vGausApi = findBundle("com.velnenor.swup.ub.gaus.api");
        Class<?> vService = vGausApi.loadClass("com.velnenor.swup.ub.gaus.api.GausService");
        Object vConfiguration = vGausApi.loadClass("com.velnenor.swup.ub.gaus.api.GausConfiguration")
                .getConstructor(String.class, boolean.class, boolean.class).newInstance(null, false, true);
        Object vGaus = Proxy.newProxyInstance(vService.getClassLoader(), new Class<?>[] {vService}, (p, m, a) -> {
            if (m.getName().equals("doReportTracking")) {
                aReports.add(a);
            }
            return m.getName().equals("getConfiguration") ? vConfiguration
                    : m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : null;
        });
        aContext.registerService(vService.getName(), vGaus, null);
    }

    /** The log storage: hands out upload URLs for a log, then takes the log's bytes. */
    private HttpsServer logStorage() throws Exception {
        KeyStore vKeys = KeyStore.getInstance("PKCS12");
        try (InputStream vIn = new FileInputStream("../stubs/keys/tls-pinned.p12")) {
            vKeys.load(vIn, "changeit".toCharArray());
        }
        KeyManagerFactory vKeyManagers = KeyManagerFactory.getInstance("SunX509");
        vKeyManagers.init(vKeys, "changeit".toCharArray());
        SSLContext vContext = SSLContext.getInstance("TLS");
        vContext.init(vKeyManagers.getKeyManagers(), null, null);
        HttpsServer vServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vServer.setHttpsConfigurator(new HttpsConfigurator(vContext));
        vServer.createContext("/emma-logstorage/", pExchange -> {
            byte[] vBody = pExchange.getRequestBody().readAllBytes();
            String vPath = pExchange.getRequestURI().getPath();
            aRequests.add(pExchange.getRequestMethod() + " " + vPath + " " + pExchange.getRequestHeaders().getFirst("Content-Type"));
            String vUrl = "https://127.0.0.1:" + pExchange.getLocalAddress().getPort();
            String vRequest = new String(vBody, StandardCharsets.UTF_8);
            if (vPath.equals("/emma-logstorage/upload")
                    && vRequest.matches("\\{\"uploadedBy\":\"Repair Client\",\"type\":\"SESSION\",\"fileName\":\"\\w+_session.log\"}")) {
                String vId = vRequest.replaceAll(".*\"fileName\":\"(\\w+)_session.log\".*", "$1");
                answer(pExchange, 200, "{\"uploadUrl\":\"" + vUrl + "/emma-logstorage/logs/" + vId
                        + "\",\"emmaLogViewerUrl\":\"" + vUrl + "/logviewer/L-" + vId + "\",\"logId\":\"L-" + vId + "\"}");
            } else {
                answer(pExchange, pExchange.getRequestMethod().equals("PUT") && isSecuredLog(vBody) ? 200 : 400, "");
            }
        });
        vServer.start();
        return vServer;
    }

    private static boolean isSecuredLog(byte[] pBody) {
        try {
            File vFile = File.createTempFile("log", ".log");
            Files.write(vFile.toPath(), pBody);
            return (Boolean) findBundle("com.sonyericsson.cs.logging").loadClass("com.sonyericsson.cs.logging.LogFormat")
                    .getMethod("isEmmaLogFormat", File.class).invoke(null, vFile);
        } catch (Exception vException) {
            return false;
        }
    }

    private static void answer(HttpExchange pExchange, int pCode, String pBody) throws java.io.IOException {
        byte[] vBytes = pBody.getBytes(StandardCharsets.UTF_8);
        pExchange.sendResponseHeaders(pCode, vBytes.length == 0 ? -1 : vBytes.length);
        pExchange.getResponseBody().write(vBytes);
        pExchange.close();
    }

    private static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
        for (int i = 0; i < 200 && !pCondition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(pCondition.getAsBoolean());
    }
}
