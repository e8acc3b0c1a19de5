/*
 * Builds a virtual S1 phone from files and plugs it in through a USB properties file. It then
 * identifies the phone once in @BeforeAll and records the state, because the tests change it
 * later. The tests share the session and the phone folder. The main test runs the backend-matched
 * update and then every service type registered for the platform, reading back partition images
 * and TA unit files. The error test briefly hides the TA folder and restores it in finally. The
 * proxy helper answers Object methods itself so listener and callback proxies behave in
 * collections.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.stub.server.StubServer;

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
 * The virtual S1 phone (stubs/s1) is plugged in as an S1 device, identified as MSM8996, and every
 * service type the MSM8996 bundle registers runs on it with the files of its service on the
 * backend stand-in.
 */
class S1ServiceLogicTest extends Equinox {

    /**
     * Holds the phone's files: version.txt, the ta/2 unit files and the partition images.
     */
    private static final Path PHONE = Path.of("virtuals1");
    private static final Path USB = Path.of("virtualusb");
    /**
     * The hardware platform that identification must report; it also filters the service
     * factories.
     */
    private static final String PLATFORM = "HW_PLATFORM_S1_MSM8996";

    private static StubServer aServer;
    private static Object aSession;
    /**
     * Recorded right after identify, because later service runs change the session state.
     */
    private static String aStateAfterIdentification;

    @BeforeAll
    static void plugInAndIdentify() throws Exception {
        aServer = startStandIn();
        call(service("com.velnenor.swup.communication.manager.CommunicationManager"), "createServerFacade",
                "anna@repair.example", "Anna-pass-1", "", true);
        // Clears leftovers from a previous run so the phone starts from exactly the files below.
        delete(PHONE);
        Files.createDirectories(PHONE.resolve("ta/2"));
        Files.createDirectories(PHONE.resolve("partitions"));
        // The phone reads this as semicolon-separated KEY="value" fields.
        Files.writeString(PHONE.resolve("version.txt"), "LOADER_VERSION=\"S1_LOADER_2.1\";PLATFORM_ID=\"tone\";BOOT_VERSION=\"S1_BOOT_1.4\";"
                + "IMEI=\"358444440000006\";COLOR=\"BLUE\";SIMLockReusable=\"false\";");
        Files.write(PHONE.resolve("ta/2/2010.bin"), "SIM1".getBytes());
        // Every image starts as "empty", so the tests can tell which partitions a service rewrote.
        for (String vPartition : List.of("partitionimage", "system", "modem", "userdata", "factory", "bootloader",
                "boot", "oem", "carrier", "memorystick")) {
            Files.writeString(PHONE.resolve("partitions/" + vPartition + ".img"), "empty");
        }
        Files.createDirectories(USB);
        // Its vidpid must match the filter passed to DeviceManagement.start, or the phone is not
        // taken up.
        Files.writeString(USB.resolve("s1phone.properties"), "vidpid=0fce:adde\nlocation=1:8\nspeed=High\n");

        // The listener runs on another thread; the queue hands its session over and poll waits up
        // to 20 seconds.
        BlockingQueue<Object> vSessions = new LinkedBlockingQueue<>();
        Object vManagement = service("com.velnenor.cs.device.io.mgmnt.DeviceManagement");
        // Any listener call other than the Object methods queues the session of its first
        // argument.
        call(vManagement, "addDeviceUnitChangeListener", proxy("com.velnenor.cs.core",
                "com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeListener",
                (pProxy, pMethod, pArgs) -> vSessions.add(call(pArgs[0], "getDeviceUnitSession"))));
        // Only devices with vidpid 0fce:adde are created, so other files in the USB folder don't
        // produce sessions.
        call(vManagement, "start", proxy("com.velnenor.cs.device",
                "com.velnenor.cs.device.io.generic.connection.device.DeviceCreationFilter",
                (pProxy, pMethod, pArgs) -> "0fce:adde".equals(call(pArgs[0], "getVidPid").toString())));
        aSession = vSessions.poll(20, TimeUnit.SECONDS);
        assertNotNull(aSession, "the phone was not taken up");
        call(aSession, "identify", monitor());
        aStateAfterIdentification = call(aSession, "getState").toString();
    }

    @AfterAll
    static void unplug() throws Exception {
        // Device management is stopped before the USB file and phone folder are removed.
        call(service("com.velnenor.cs.device.io.mgmnt.DeviceManagement"), "stop");
        aServer.stop();
        Files.delete(USB.resolve("s1phone.properties"));
        delete(PHONE);
    }

    @Test
    void identificationFindsThePlatformOfThePhone() throws Exception {
        assertEquals("IDENTIFIED", aStateAfterIdentification);
        assertEquals(PLATFORM, call(call(call(aSession, "getDeviceUnit"), "getDescriptor"), "getHWPlatform"));
    }

    @Test
    void everyRegisteredServiceTypeRunsOnThePhone() throws Exception {
        Object vUpdate = matchedUpdate();
        List<String> vTypes = new ArrayList<>();
        // getServiceReferences returns null when nothing matches, which would fail this loop with
        // a NullPointerException.
        for (ServiceReference<?> vReference : aContext.getServiceReferences(
                "com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory", "(hwPlatform=" + PLATFORM + ")")) {
            vTypes.add((String) vReference.getProperty("serviceType"));
        }
        // The supplier prints the found types only if the count of 17 is wrong.
        assertEquals(17, vTypes.size(), vTypes::toString);
        // The update leaves the NOERASE user data alone; the reinstall and the others write it.
        run(vUpdate, "UPDATE");
        assertEquals("empty", Files.readString(PHONE.resolve("partitions/userdata.img")));
        for (String vType : vTypes) {
            run(vUpdate, vType);
        }
        // The state after the last run must be SERVICE_COMPLETED, whatever order the registry
        // returned the types in.
        assertEquals("SERVICE_COMPLETED", call(aSession, "getState").toString());
        assertEquals("Stand-in system image\n", Files.readString(PHONE.resolve("partitions/system.img")));
        assertEquals("Stand-in boot image\n", Files.readString(PHONE.resolve("partitions/boot.img")));
        assertEquals("Stand-in memory stick content image\n", Files.readString(PHONE.resolve("partitions/memorystick.img")));
        assertTrue(Files.readString(PHONE.resolve("partitions/userdata.img")).startsWith("Stand-in"));
        assertArrayEquals(new byte[] {0}, ta(10100), "flash no longer in progress");
        assertArrayEquals("a0".getBytes(), ta(2700), "build properties");
        assertArrayEquals(new byte[] {1}, ta(2704), "QxDM enabled");
        assertArrayEquals(new byte[] {1}, ta(2705), "type approval mode");
        assertArrayEquals(new byte[] {1}, ta(2707), "aged battery reset");
        assertArrayEquals(new byte[] {1}, ta(2200), "the first color picked");
        // Signed data is only checked by length, over 100 bytes, since the backend produces it.
        assertTrue(ta(2011).length > 100, "SIM lock signed by the backend");
        assertTrue(ta(2550).length > 100, "remote lock signed by the backend");
        // The phone's power file reads off after all runs.
        assertEquals("off", Files.readString(PHONE.resolve("power")));
    }

    @Test
    void anErrorAnswerOfThePhoneFailsTheService() throws Exception {
        Object vUpdate = matchedUpdate();
        Path vAway = PHONE.resolve("ta-away");
        // Moving ta/2 away makes the phone answer the QXDM service with an error. The finally
        // block moves it back because the other tests share this folder and their order is not
        // fixed.
        Files.move(PHONE.resolve("ta/2"), vAway);
        try {
            // call goes through reflection, so the service's exception arrives wrapped in
            // InvocationTargetException; its cause chain is checked by simple class name.
            InvocationTargetException vFailure = assertThrows(InvocationTargetException.class, () -> run(vUpdate, "QXDM"));
            assertEquals("ServiceFailedException", vFailure.getCause().getClass().getSimpleName());
            assertEquals("RemoteErrorException", vFailure.getCause().getCause().getClass().getSimpleName());
        } finally {
            Files.move(vAway, PHONE.resolve("ta/2"));
        }
    }

    /** The update service the backend matched to the phone. */
    private static Object matchedUpdate() throws Exception {
        // The backend must list sw-m4-global first among the UPDATE services; index 0 throws if
        // none matched.
        Object vMatching = call(aSession, "getMatchingUpdateServices", false, null);
        List<?> vUpdates = (List<?>) call(vMatching, "getServices", Set.of(type("UPDATE")), null);
        assertEquals("sw-m4-global", call(call(vUpdates.get(0), "getId"), "getAsString"));
        return vUpdates.get(0);
    }

    /** Runs the type with the files of the update service. */
    private static void run(Object pUpdate, String pType) throws Exception {
        Class<?> vEssService = findBundle("com.velnenor.cs.core").loadClass("com.velnenor.cs.ma.fc.domain.service.EssService");
        // Builds the service from the matched update's id and files but with the requested type,
        // so one backend file set serves every type.
        Object vService = vEssService.getConstructors()[0].newInstance(call(pUpdate, "getId"), pType, type(pType),
                call(pUpdate, "getFileResources"));
        // The extra parameter map supplies SPC for services that ask for it.
        Object vExecutor = call(aSession, "prepareServiceExecution", vService, Map.of("SPC", "SPC-T1"), monitor());
        Object vCallback = proxy("com.velnenor.cs.core", "com.velnenor.cs.ma.fc.domain.service.ExecutionCallback",
                (pProxy, pMethod, pArgs) -> switch (pMethod.getName()) {
                    // Selections take the first offered option, the list in the third argument,
                    // and text prompts get an OTP; other callbacks return null.
                    case "makeSelection" -> ((List<?>) pArgs[2]).get(0);
                    case "getTextInput" -> otp();
                    default -> null;
                });
        call(vExecutor, "executeService", vCallback, monitor(), false, "80", true, false);
    }

    private static byte[] ta(int pUnit) throws Exception {
        // Reads one TA unit of partition 2; it throws if the unit file does not exist.
        return Files.readAllBytes(PHONE.resolve("ta/2/" + pUnit + ".bin"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object type(String pName) throws Exception {
        // The raw Enum cast lets valueOf work on a class loaded by name; an unknown name throws
        // IllegalArgumentException.
        return Enum.valueOf((Class<Enum>) findBundle("com.velnenor.cs.domain")
                .loadClass("com.velnenor.cs.ma.domain.service.ServiceType"), pName);
    }

    private static Object proxy(String pBundle, String pInterface, InvocationHandler pHandler) throws Exception {
        Class<?> vInterface = findBundle(pBundle).loadClass(pInterface);
        // equals, hashCode and toString are answered here by identity and interface name; every
        // other method goes to the handler.
        return Proxy.newProxyInstance(vInterface.getClassLoader(), new Class<?>[] {vInterface},
                (pProxy, pMethod, pArgs) -> switch (pMethod.getName()) {
                    case "equals" -> pProxy == pArgs[0];
                    case "hashCode" -> System.identityHashCode(pProxy);
                    case "toString" -> pInterface;
                    default -> pHandler.invoke(pProxy, pMethod, pArgs);
                });
    }

    /**
     * Walks in reverse order so files are deleted before their folders; a missing folder is left
     * alone.
     */
    private static void delete(Path pFolder) throws Exception {
        if (Files.exists(pFolder)) {
            try (Stream<Path> vPaths = Files.walk(pFolder)) {
                for (Path vPath : vPaths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(vPath);
                }
            }
        }
    }
}
