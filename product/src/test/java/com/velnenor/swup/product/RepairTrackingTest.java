package com.velnenor.swup.product;

import static com.velnenor.swup.product.RcaTest.preferences;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.ma.client.repair.util.RepairClientResultCodes;
import com.velnenor.swup.stub.server.StubServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The wizard asks for the information of a virtual phone whose identification fails, through com.velnenor.swup.ma.client.repair's
 * phone manager and GetPhoneInfoThread as the program joins them: its tracking report reaches the
 * GAUS collection of the stand-in and the report's log its log storage; once it is unplugged, its
 * repair reports it gone. The stand-in is on port 80, as com.velnenor.swup.ub.gaus.impl reaches GAUS at the tracking scheme
 * and host alone.
 */
class RepairTrackingTest extends Equinox {

    private static final String REPAIR = "com.velnenor.swup.ma.client.repair";
    private static final Path PHONE = Path.of("virtualphone");
    private static final Path USB = Path.of("virtualusb");

    @Test
    void aFailedIdentificationLeavesItsReportAndLogOnTheStandIn() throws Exception {
        StubServer vServer = StubServer.start(Path.of("../stubs/server/data"), 80);
        preferences("emma.tracking", "scheme", "http", "host", "127.0.0.1", "port", "80");
        // GAUS files that a start of the program left are sealed with another hardware id.
        try (Stream<Path> vFiles = Files.walk(Files.createDirectories(PRODUCT.toPath().resolve("gaus")))) {
            vFiles.sorted(Comparator.reverseOrder()).forEach(pFile -> pFile.toFile().delete());
        }
        UsageStatisticsTest.initGaus();
        Bundle vClientApi = findBundle("com.velnenor.cs.client.api");
        call(service("com.velnenor.cs.ma.client.eventservice.api.EventService"), "postEvent",
                vClientApi.loadClass("com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent")
                        .getConstructors()[0].newInstance("tester", PRODUCT.getPath(), vClientApi
                                .loadClass("com.velnenor.cs.ma.client.api.client.ClientInfoHelper")
                                .getMethod("getClientInfo").invoke(null)));
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(pThread -> pThread.getName().equals("TrackingUploadThreadGaus")));

        Bundle vRepair = findBundle(REPAIR);
        Object vPhones = vRepair.loadClass(REPAIR + ".phone.PhoneManager").getConstructor().newInstance();
        call(service("com.velnenor.cs.device.io.mgmnt.DeviceManagement"), "addDeviceUnitChangeListener",
                vRepair.loadClass(REPAIR + ".phone.PhoneListener").getConstructor(vPhones.getClass())
                        .newInstance(vPhones));
        call(vPhones, "setDeviceManagementOn");
        // A phone of a product that no platform bundle knows.
        Files.createDirectories(PHONE);
        Files.writeString(PHONE.resolve("info.properties"), "boot.product=unknown\nsystem.IMEI=358333330000004\n");
        Files.createDirectories(USB);
        Files.writeString(USB.resolve("phone.properties"), "vidpid=0fce:0dde\nlocation=1:7\nspeed=High\n");
        waitFor(() -> ((Set<?>) call(vPhones, "getAllDeviceConnectionIds")).size() == 1);
        String vConnection = (String) ((Set<?>) call(vPhones, "getAllDeviceConnectionIds")).iterator().next();
        Object vSession = call(vPhones, "getPhone", vConnection);

        Class<?> vController = vRepair.loadClass(REPAIR + ".lifecycle.RepairClientLifecycleController");
        List<Integer> vFailures = new CopyOnWriteArrayList<>();
        call(vRepair.loadClass(REPAIR + ".servicethreads.GetPhoneInfoThread").getConstructors()[0].newInstance(
                vConnection, vRepair.loadClass(REPAIR + ".progress.RepairClientProgressManager").getConstructor()
                        .newInstance(), "someCeParam", "ALL_CATEGORIES",
                Proxy.newProxyInstance(vController.getClassLoader(), new Class<?>[] {vController},
                        (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getPhoneManager") ? vPhones : null),
                defineIn(REPAIR, "com.velnenor.swup.product.FailureRecorder").getConstructor(List.class)
                        .newInstance(vFailures)), "run");
        assertEquals(List.of(RepairClientResultCodes.INTERNAL_ERROR_DEVICE_IDENTIFICATION), vFailures);

        String vSessionId = (String) call(vSession, "getDeviceSessionID");
        waitFor(() -> report(vSessionId) != null);
        String vReport = report(vSessionId);
        assertTrue(vReport.contains("\"exit-state\" : \"IDENTIFICATION_FAILED\""), vReport);
        Matcher vUrl = Pattern.compile("\"url\" : \"(http://127\\.0\\.0\\.1:80/emma-logstorage/view/[^\"]+)\"")
                .matcher(vReport);
        assertTrue(vUrl.find(), vReport);
        // The log is uploaded after its report.
        waitFor(() -> view(vUrl.group(1)) != null);
        String vView = view(vUrl.group(1));
        assertTrue(vView.matches("[-\\w]+_session\\.log, [1-9]\\d* bytes, uploaded by Repair Client"), vView);
        Files.delete(USB.resolve("phone.properties"));
        waitFor(() -> ((Set<?>) call(vPhones, "getAllDeviceConnectionIds")).isEmpty());
        // Next on the device status page after the phone was unplugged: the repair reports it gone.
        List<Integer> vRepairFailures = new CopyOnWriteArrayList<>();
        call(vRepair.loadClass(REPAIR + ".servicethreads.UpdatePhoneThread").getConstructors()[0].newInstance(
                call(vPhones, "getPhone", vConnection), "", false, false, vRepair.loadClass(REPAIR
                        + ".progress.RepairClientProgressManager").getConstructor().newInstance(), true, true,
                defineIn(REPAIR, "com.velnenor.swup.product.UpdateFailureRecorder").getConstructor(List.class)
                        .newInstance(vRepairFailures)), "run");
        assertEquals(List.of(RepairClientResultCodes.PHONE_NOT_FOUND), vRepairFailures);
        call(vPhones, "setDeviceManagementOff");
        Files.delete(PHONE.resolve("info.properties"));
        vServer.stop();
    }

    /** What the log storage shows at the view URL, or null while it has no log there. */
    private static String view(String pUrl) throws IOException {
        try (InputStream vIn = URI.create(pUrl).toURL().openStream()) {
            return new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException pEx) {
            return null;
        }
    }

    /** The GAUS report that the stand-in stored for the session, or null. */
    private static String report(String pSessionId) throws IOException {
        Path vUploads = Path.of("../stubs/server/target/uploads/gaus");
        if (!Files.exists(vUploads)) {
            return null;
        }
        try (Stream<Path> vFiles = Files.walk(vUploads)) {
            for (Path vFile : vFiles.filter(Files::isRegularFile).toList()) {
                String vText = Files.readString(vFile);
                if (vText.contains("\"session-id\" : \"" + pSessionId + "\"")) {
                    return vText;
                }
            }
        }
        return null;
    }
}
