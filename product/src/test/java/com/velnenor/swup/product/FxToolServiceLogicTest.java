/*
 * Plugs a phone made of files into the device management and runs service types on it against the
 * stub server. The class setup logs in, posts a UserLoggedInEvent, writes the phone's folders and
 * the USB description, and starts device management with a filter that accepts every device. A
 * listener queues the session of each added device unit, and the setup identifies the first one.
 * aSession is shared by the tests and replaced by plugInAs when a test needs another platform, so
 * each test asks for the platform it needs. The identification state and platform are saved at
 * setup for the first test.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.stub.server.StubServer;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceReference;

/**
 * The virtual phone (stubs/fxtool) is plugged in as an FxTool device, identified as MSM8998, and
 * every service type the MSM8998 bundle registers runs on it with the files of its service on
 * the backend stand-in.
 */
class FxToolServiceLogicTest extends Equinox {

    /**
     * The phone's folder comes from the FXTOOL_PHONE_DIR variable and otherwise from
     * "virtualphone" under the working directory.
     */
    private static final Path PHONE = Path.of(System.getenv().getOrDefault("FXTOOL_PHONE_DIR", "virtualphone"));
    private static final Path USB = Path.of("virtualusb");
    private static final String PLATFORM = "HW_PLATFORM_FXT_MSM8998";

    /**
     * Filled by the device listener on the device thread; it is read with poll and a 20 s timeout,
     * so a phone that never appears gives null instead of hanging.
     */
    private static final BlockingQueue<Object> SESSIONS = new LinkedBlockingQueue<>();
    private static StubServer aServer;
    private static Object aSession;
    /**
     * Kept at setup because other tests plug the phone in again as other platforms, so the live
     * session may no longer show the first identification.
     */
    private static String aStateAfterIdentification;
    private static Object aPlatformAfterIdentification;

    @BeforeAll
    static void plugInAndIdentify() throws Exception {
        aServer = startStandIn();
        // The server facade is made with the test user's credentials before any device work that
        // needs the backend.
        call(service("com.velnenor.swup.communication.manager.CommunicationManager"), "createServerFacade",
                "anna@repair.example", "Anna-pass-1", "", true);
        // A login of a client that collects diagnostics configures the RCA service (UPLOAD_RCA_DATA).
        RcaTest.preferences("rca", "scheme", "http", "host", "127.0.0.1", "port", String.valueOf(aServer.getPort()));
        // Builds the event with the first constructor of UserLoggedInEvent from "tester", the
        // install folder and the current client info.
        Object vLogin = findBundle("com.velnenor.cs.client.api").loadClass(
                "com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent").getConstructors()[0].newInstance("tester",
                PRODUCT.getPath(), findBundle("com.velnenor.cs.client.api").loadClass(
                        "com.velnenor.cs.ma.client.api.client.ClientInfoHelper").getMethod("getClientInfo").invoke(null));
        call(service("com.velnenor.cs.ma.client.eventservice.api.EventService"), "postEvent", vLogin);
        // Removes the folder a previous run left behind, so the phone holds only what is written
        // below.
        delete(PHONE);
        Files.createDirectories(PHONE.resolve("ta/2"));
        Files.createDirectories(PHONE.resolve("partitions"));
        // The product yoshino is identified as MSM8998, and BATTERY=80 is the level checked in the
        // first test and passed to executeService.
        Files.writeString(PHONE.resolve("info.properties"), "boot.product=yoshino\nboot.BOOTLOADER_VERSION=1310-7079_X\n"
                + "boot.DEVICE_SERIAL_NBR=CB5A2BXYZ1\nsystem.IMEI=358333330000004\nsystem.SECURITY_STATE=COMMERCIAL\n"
                + "system.DEFAULT_SECURITY=ON\nsystem.BATTERY=80\nsystem.SIMLockReusable=false\nsystem.Activated=true\n");
        Files.write(PHONE.resolve("ta/2/2010.bin"), "SIM1".getBytes());
        // Each partition starts with the text "empty", so the checks can tell which partitions a
        // service wrote.
        for (String vPartition : List.of("system", "userdata", "modem", "oem", "carrier", "bootloader", "boot")) {
            Files.writeString(PHONE.resolve("partitions/" + vPartition + ".img"), "empty");
        }
        Files.createDirectories(USB);
        // Writing this file plugs the phone in and deleting it unplugs it; plugInAs relies on
        // both.
        Files.writeString(USB.resolve("phone.properties"), "vidpid=0fce:0dde\nlocation=1:7\nspeed=High\n");

        Object vManagement = service("com.velnenor.cs.device.io.mgmnt.DeviceManagement");
        // The handler queues the session only for DEVICE_UNIT_ADDED; for other change types the &&
        // stops before anything is added.
        call(vManagement, "addDeviceUnitChangeListener", proxy("com.velnenor.cs.core",
                "com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeListener",
                (pProxy, pMethod, pArgs) -> "DEVICE_UNIT_ADDED".equals(call(pArgs[0], "getChangeType").toString())
                        && SESSIONS.add(call(pArgs[0], "getDeviceUnitSession"))));
        // The filter proxy answers true to every call, so every device found is created.
        call(vManagement, "start", proxy("com.velnenor.cs.device",
                "com.velnenor.cs.device.io.generic.connection.device.DeviceCreationFilter", (pProxy, pMethod, pArgs) -> true));
        aSession = SESSIONS.poll(20, TimeUnit.SECONDS);
        assertNotNull(aSession, "the phone was not taken up");
        // Waits up to 20 s until the RCA service reports its configuration, which the posted login
        // event brings about.
        waitFor(() -> (Boolean) call(service("com.velnenor.swup.rca.api.RCAService"), "checkConfig"));
        call(aSession, "identify", monitor());
        aStateAfterIdentification = call(aSession, "getState").toString();
        aPlatformAfterIdentification = platform();
    }

    @AfterAll
    static void unplug() throws Exception {
        call(service("com.velnenor.cs.device.io.mgmnt.DeviceManagement"), "stop");
        aServer.stop();
        delete(USB);
        delete(PHONE);
    }

    @Test
    void identificationFindsThePlatformOfThePhone() throws Exception {
        assertEquals("IDENTIFIED", aStateAfterIdentification);
        assertEquals(PLATFORM, aPlatformAfterIdentification);
        // The battery level comes from the system.BATTERY line written at setup.
        assertEquals("80", call(call(call(aSession, "getDeviceUnit"), "getServiceableUnit"), "getCurrentBatteryLevel"));
        // Called for its assertions: exactly one matched UPDATE service, sw-m3-global.
        matchedUpdate();
        assertEquals("VY-1", call(call(call(aSession, "getDeviceUnit"), "getDescriptor"), "getModelName"), "model matched");
    }

    /**
     * MSM8998 has service logics of its own, SM8550 those on the shared FxTool steps; the phone
     * is identified again as the other platform when its product changes.
     */
    @Test
    void everyRegisteredServiceTypeRunsOnThePhone() throws Exception {
        // 21 service types are registered for MSM8998; every one runs in turn on the same session.
        runAll("yoshino", PLATFORM, 21);
        assertEquals("Stand-in system image\n", Files.readString(PHONE.resolve("partitions/system.img")));
        assertEquals("Stand-in boot image\n", Files.readString(PHONE.resolve("partitions/boot.img")));
        assertEquals("Stand-in memory stick content image\n", Files.readString(PHONE.resolve("partitions/memorystick.img")));
        assertTrue(Files.exists(PHONE.resolve("partitions/devinfo.img")), "boot loader status lock");
        assertArrayEquals(new byte[] {0}, Files.readAllBytes(PHONE.resolve("ta/2/10100.bin")), "flash no longer in progress");
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(PHONE.resolve("ta/2/2704.bin")), "QxDM enabled");
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(PHONE.resolve("ta/2/2200.bin")), "the first color picked");
        assertTrue(Files.size(PHONE.resolve("ta/2/2011.bin")) > 100, "SIM lock signed by the backend");
        assertTrue(Files.size(PHONE.resolve("ta/2/2550.bin")) > 100, "remote lock signed by the backend");
        // The MSM8998 run writes no slot file; after the SM8550 run below it exists and names slot
        // a.
        assertFalse(Files.exists(PHONE.resolve("platform_config.txt")), "MSM8998 sets no active slot");

        // Switches the product to yodo, which makes plugInAs plug the phone in again as SM8550,
        // where 27 types are registered.
        runAll("yodo", "HW_PLATFORM_FXT_SM8550", 27);
        assertTrue(Files.readString(PHONE.resolve("platform_config.txt")).contains("SLOT=\"a\""), "slot a made active");
        // The text comes from the SPC value that run passes to prepareServiceExecution.
        assertEquals("SPC-Y1", Files.readString(PHONE.resolve("ta/2/2212.bin")), "product code written");
        assertArrayEquals(new byte[] {0x43, 0x31}, Files.readAllBytes(PHONE.resolve("ta/2/2202.bin")), "customer id");
    }

    /** A Qualcomm platform writes boot from the kernel file of the boot delivery. */
    @Test
    void aQualcommUpdateWritesBootFromTheKernelFile() throws Exception {
        // Plugs the phone in again only if it is not already SM8550.
        plugInAs("yodo", "HW_PLATFORM_FXT_SM8550");
        Object vManager = service("com.velnenor.swup.communication.manager.CommunicationManager");
        // The first service the backend finds for "kernel delivery".
        Object vInfo = ((List<?>) call(vManager, "searchServices", null, "kernel delivery")).get(0);
        Object vId = findBundle("com.velnenor.cs.core").loadClass("com.velnenor.cs.ma.fc.domain.service.EssServiceId")
                .getConstructors()[0].newInstance(call(vInfo, "getId"));
        Object vFiles = call(call(vManager, "listSoftwareService", call(vInfo, "getId"), call(vInfo, "getLink"), false),
                "getFileResources");
        // Built only to carry the id and files: run reads those two from it and builds its own
        // service of type UPDATE.
        run(findBundle("com.velnenor.cs.core").loadClass("com.velnenor.cs.ma.fc.domain.service.EssService")
                .getConstructors()[0].newInstance(vId, "kernel", null, vFiles), "UPDATE");
        Files.delete(PHONE.resolve("platform_config.txt")); // the slot made active: the MSM8998 run must not find it
        // boot.img holds the kernel file's text, not the boot image text of sw-m3-global.
        assertEquals("Stand-in kernel image\n", Files.readString(PHONE.resolve("partitions/boot.img")));
    }

    /** Identifies the phone with the product as the platform and runs every type registered for it. */
    private static void runAll(String pProduct, String pPlatform, int pTypes) throws Exception {
        plugInAs(pProduct, pPlatform);
        Object vUpdate = matchedUpdate();
        List<String> vTypes = new ArrayList<>();
        // Finds every service logic factory registered with this platform as its hwPlatform
        // property and collects their serviceType properties.
        for (ServiceReference<?> vReference : aContext.getServiceReferences(
                "com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory", "(hwPlatform=" + pPlatform + ")")) {
            vTypes.add((String) vReference.getProperty("serviceType"));
        }
        // The count is checked so that a registration added or dropped shows up, with the list of
        // types in the message.
        assertEquals(pTypes, vTypes.size(), vTypes::toString);
        for (String vType : vTypes) {
            run(vUpdate, vType);
        }
        // After the last type has run, the session must be in SERVICE_COMPLETED.
        assertEquals("SERVICE_COMPLETED", call(aSession, "getState").toString());
    }

    /** Identifies the phone with the product as the platform, plugged in anew if it was another. */
    private static void plugInAs(String pProduct, String pPlatform) throws Exception {
        if (!pPlatform.equals(platform())) {
            // Plugged in anew, the phone tells its new product.
            Files.writeString(PHONE.resolve("info.properties"), Files.readString(PHONE.resolve("info.properties"))
                    .replaceFirst("boot.product=\\w+", "boot.product=" + pProduct));
            String vUsb = Files.readString(USB.resolve("phone.properties"));
            // Deleting the USB file unplugs the phone; the wait makes sure the old session is
            // DISCONNECTED before the file comes back.
            Files.delete(USB.resolve("phone.properties"));
            waitFor(() -> "DISCONNECTED".equals(call(aSession, "getState").toString()));
            Files.writeString(USB.resolve("phone.properties"), vUsb);
            // The new session the listener queues when the file is written again; it replaces the
            // shared one before identification.
            aSession = SESSIONS.poll(20, TimeUnit.SECONDS);
            call(aSession, "identify", monitor());
        }
        assertEquals(pPlatform, platform());
    }

    @Test
    void aFailingDeviceCallFailsTheService() throws Exception {
        Object vUpdate = matchedUpdate();
        File vTa = PHONE.resolve("ta/2").toFile();
        File vAway = PHONE.resolve("ta-away").toFile();
        // Moving the TA folder away makes the phone's calls on it fail during the run.
        assertTrue(vTa.renameTo(vAway));
        try {
            // The failure reaches the caller as ServiceFailedException caused by
            // RemoteErrorException, wrapped by the reflective call.
            InvocationTargetException vFailure = assertThrows(InvocationTargetException.class, () -> run(vUpdate, "QXDM"));
            assertEquals("ServiceFailedException", vFailure.getCause().getClass().getSimpleName());
            assertEquals("RemoteErrorException", vFailure.getCause().getCause().getClass().getSimpleName());
        } finally {
            // The folder is moved back in finally, so the phone is whole for the other tests.
            assertTrue(vAway.renameTo(vTa));
        }
    }

    /** The update service the backend matched to the phone. */
    private static Object matchedUpdate() throws Exception {
        // Asks the session for the services matched to the identified phone, then keeps only those
        // of type UPDATE.
        Object vMatching = call(aSession, "getMatchingUpdateServices", false, null);
        Object vUpdateType = enumValue("com.velnenor.cs.domain", "com.velnenor.cs.ma.domain.service.ServiceType", "UPDATE");
        List<?> vUpdates = (List<?>) call(vMatching, "getServices", Set.of(vUpdateType), null);
        assertEquals(1, vUpdates.size());
        assertEquals("sw-m3-global", call(call(vUpdates.get(0), "getId"), "getAsString"));
        return vUpdates.get(0);
    }

    /** Runs the type with the files of the update service. */
    private static void run(Object pUpdate, String pType) throws Exception {
        Class<?> vEssService = findBundle("com.velnenor.cs.core").loadClass("com.velnenor.cs.ma.fc.domain.service.EssService");
        Object vType = enumValue("com.velnenor.cs.domain", "com.velnenor.cs.ma.domain.service.ServiceType", pType);
        // The first constructor takes the id, a name (here the type name), the type and the files
        // of the matched update.
        Object vService = vEssService.getConstructors()[0].newInstance(call(pUpdate, "getId"), pType, vType,
                call(pUpdate, "getFileResources"));
        // The SPC map supplies the value that ends up in ta/2/2212.bin in the SM8550 run.
        Object vExecutor = call(aSession, "prepareServiceExecution", vService, Map.of("SPC", "SPC-Y1"), monitor());
        // Answers every prompt without a user: the first option of each selection, yes to every
        // confirmation, a new monitor for finalizing, a new one-time password for text input, and
        // null otherwise.
        Object vCallback = proxy("com.velnenor.cs.core", "com.velnenor.cs.ma.fc.domain.service.ExecutionCallback",
                (pProxy, pMethod, pArgs) -> {
                    switch (pMethod.getName()) {
                        case "makeSelection":
                            return ((List<?>) pArgs[2]).get(0);
                        case "showConfirmPrompt":
                            return true;
                        case "createFinalizeProgress":
                            return monitor();
                        case "getTextInput":
                            return otp();
                        default:
                            return null;
                    }
                });
        // The "80" matches the battery level the phone reports.
        call(vExecutor, "executeService", vCallback, monitor(), false, "80", true, false);
    }

    private static Object platform() throws Exception {
        return call(call(call(aSession, "getDeviceUnit"), "getDescriptor"), "getHWPlatform");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(String pBundle, String pEnum, String pName) throws Exception {
        // Enum.valueOf throws IllegalArgumentException if the name is not a constant of the
        // bundle's enum.
        return Enum.valueOf((Class<Enum>) findBundle(pBundle).loadClass(pEnum), pName);
    }

    /** An implementation of the bundle's interface; Object's methods are the proxy's own. */
    private static Object proxy(String pBundle, String pInterface, InvocationHandler pHandler) throws Exception {
        Class<?> vInterface = findBundle(pBundle).loadClass(pInterface);
        // equals, hashCode and toString are answered here by identity and by the interface name,
        // so the handler only sees the interface's own methods.
        return Proxy.newProxyInstance(vInterface.getClassLoader(), new Class<?>[] {vInterface},
                (pProxy, pMethod, pArgs) -> switch (pMethod.getName()) {
                    case "equals" -> pProxy == pArgs[0];
                    case "hashCode" -> System.identityHashCode(pProxy);
                    case "toString" -> pInterface;
                    default -> pHandler.invoke(pProxy, pMethod, pArgs);
                });
    }

    private static void delete(Path pFolder) throws Exception {
        // A missing folder is skipped, so cleanup also works when setup never created it.
        if (Files.exists(pFolder)) {
            try (Stream<Path> vPaths = Files.walk(pFolder)) {
                // Deletes in reverse order, so each file goes before the folder that holds it.
                for (Path vPath : vPaths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(vPath);
                }
            }
        }
    }
}
