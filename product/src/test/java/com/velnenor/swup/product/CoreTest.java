/*
 * Drives the core bundle by reflection inside the running framework, against the stub server that
 * startStandIn starts once for the class. The CommunicationManager service and a CoreStarter built
 * on it are kept in static fields and shared by the test methods. Each method logs in before
 * anything else, so it does not depend on the order the methods run in. The make and constant
 * helpers load classes through the core bundle, so the objects they build are of the classes the
 * core itself uses. recordEvents only captures events posted after it is called.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.stub.server.StubServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The core (cs_core) with the real CommunicationManager against the backend stand-in on
 * 127.0.0.1, called as com.velnenor.swup.ma.client.repair's lifecycle calls it: logins and their refusals, the password change,
 * the synchronisation, and services in the local repository.
 */
class CoreTest extends Equinox {

    /**
     * Prefix for the short class names given to make and constant: "ma.fc.core.login.UserAliasId"
     * is loaded as "com.velnenor.cs.ma.fc.core.login.UserAliasId".
     */
    private static final String CS = "com.velnenor.cs.";
    /**
     * The folder where the synchronisation writes products.json and securitystates.json.
     */
    private static final Path SETTINGS = PRODUCT.toPath().resolve("settings");
    /**
     * Local folder of the service sw-m1-nordic: the tests compare its files with the served ones
     * and expect it gone after deleteService.
     */
    private static final Path NORDIC = PRODUCT.toPath().resolve("localstorage/sw-m1-nordic");
    private static StubServer aServer;
    private static Object aManager;
    private static Object aStarter;

    /**
     * JUnit runs the superclass's startEquinox before this method, so the bundles are already
     * started when the services are looked up here.
     */
    @BeforeAll
    static void startStandInAndCore() throws Exception {
        aServer = startStandIn();
        // service fails with an AssertionError when no such service is registered, which stops the
        // whole class before any test runs.
        aManager = service("com.velnenor.swup.communication.manager.CommunicationManager");
        // make picks the CoreStarter constructor that has exactly one parameter.
        aStarter = make("ma.fc.core.startup.CoreStarter", aManager);
    }

    @AfterAll
    static void stopStandIn() {
        // Runs before the superclass's stopEquinox, so the server is stopped while the framework
        // is still up.
        aServer.stop();
    }

    @Test
    void theAliasLoginGoesOnlineAndSyncsTheSecondTimeNotModified() throws Exception {
        Path vProducts = SETTINGS.resolve("products.json");
        Path vStates = SETTINGS.resolve("securitystates.json");
        // Both files are removed so that the first synchronisation has to write them from scratch.
        Files.deleteIfExists(vProducts);
        Files.deleteIfExists(vStates);
        assertEquals(true, call(aStarter, "configureNetwork", null, true, null));
        // Each startPreLogin call gives a new pre-login object, and the alias login is taken from
        // it.
        Object vAlias = call(call(aStarter, "startPreLogin"), "getServerAliasLogin");
        assertEquals("/public", call(vAlias, "login", make("ma.fc.core.login.UserAliasId", "US",
                constant("ma.fc.core.login.UserAliasId$UserAliasType", "RC_COMMERCIAL"))));
        assertEquals(true, call(aManager, "isOnline", false, false));

        // The list holds only events posted from here on, so the UserLoggedInEvent checked below
        // has to come from startPostLogin or the synchronisation, not from the alias login above.
        List<String> vEvents = recordEvents();
        call(aStarter, "startPostLogin", vAlias, monitor(false));
        // The object returned here is kept for the reloginUser call at the end of the method.
        Object vServices = call(aStarter, "postLoginSynchronize",
                make("ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory"), monitor(false));
        assertTrue(vEvents.contains("UserLoggedInEvent"), vEvents::toString);
        assertTrue(Files.readString(vProducts).contains("\"name\":\"Velnenor One\""));
        assertTrue(Files.readString(vStates).contains("\"lastModified\":\""));
        // A new synchronizer over the file just written must answer false the second time: the
        // backend reports nothing changed since the lastModified that was stored.
        assertEquals(false, call(make("ma.download.product.ProductSynchronizer", aManager, vProducts.toFile()),
                "synchronize"));
        assertEquals(false, call(make("ma.download.securitystate.SecurityStateSynchronizer", aManager,
                vStates.toFile()), "synchronize"));
        assertEquals(true, call(vServices, "reloginUser"));
    }

    @Test
    void aUserLogsInAndRefusalsGiveWhatTheLifecycleExpectsThenAnExpiredPasswordIsChanged() throws Exception {
        // Ends whatever session an earlier test left open, so the login below starts without one.
        call(aStarter, "endCoreSession", true, false); // as a login thread ends the session before
        assertTrue(((Optional<?>) call(login("anna@repair.example", "Anna-pass-1"), "getPasswordExpiration")).isPresent());
        assertEquals(true, call(aManager, "isOnline", false, false));

        // Recording starts after the successful login, so the list must hold exactly one event for
        // each of the two refused logins, in this order.
        List<String> vEvents = recordEvents();
        // thrown unwraps the reflective wrapper, so vWrong is the core's own exception, and the
        // reasons sit on its cause.
        Throwable vWrong = thrown(() -> login("anna@repair.example", "Wrong-pass-1"));
        assertEquals("LoginFailedException", vWrong.getClass().getSimpleName());
        assertTrue(((List<?>) call(vWrong.getCause(), "getReasons")).contains("INVALID_CREDENTIALS"));
        Throwable vExpired = thrown(() -> login("olga@repair.example", "Olga-pass-1"));
        assertEquals("CredentialExpiredException", vExpired.getClass().getSimpleName());
        assertTrue(((List<?>) call(vExpired.getCause(), "getReasons")).contains("EXPIRED_PASSWORD"));
        assertEquals(List.of("InvalidCredentialsEvent", "ChangePasswordEvent"), vEvents);

        // As the lifecycle does after PASSWORD_EXPIRED: change it, then log in with the new one.
        Object vRegistrator = call(aStarter, "getUserRegistrator");
        // Setting the expired password again is refused: the core's exception wraps the backend's
        // BadRequestException.
        Throwable vRefused = thrown(() -> call(vRegistrator, "changePassword",
                make("ma.fc.core.user.Password", "Olga-pass-1")));
        assertEquals("CredentialUpdateException", vRefused.getClass().getSimpleName());
        assertEquals("BadRequestException", vRefused.getCause().getClass().getSimpleName());
        call(vRegistrator, "changePassword", make("ma.fc.core.user.Password", "Olga-pass-2"));
        // Passes only if the login with the new password throws nothing.
        login("olga@repair.example", "Olga-pass-2");
    }

    @Test
    void aServiceIsDownloadedListedAndDeleted() throws Exception {
        login("anna@repair.example", "Anna-pass-1");
        Object vRepo = service(CS + "ma.fc.core.service.LocalServiceRepo");
        Object vService = nordic();
        // Downloads every file of the service into NORDIC; the monitor is not cancelled.
        call(vRepo, "addService", vService, downloader(), monitor(false));
        // Each local file, stored under its name, must equal byte for byte the file the stub
        // server serves under its file id.
        for (Object vFile : (List<?>) call(vService, "getFileResources")) {
            assertArrayEquals(Files.readAllBytes(Path.of("../stubs/server/data/files", (String) call(vFile, "getFileId"))),
                    Files.readAllBytes(NORDIC.resolve((String) call(vFile, "getName"))));
        }
        assertTrue(ids(vRepo).contains("sw-m1-nordic"));
        Path vEmpty = PRODUCT.toPath().resolve("localstorage/empty");
        Files.createDirectories(vEmpty);
        // A zero-length service.json in a folder of its own must not break the listing or hide the
        // other services.
        Files.writeString(vEmpty.resolve("service.json"), ""); // as a write cut short leaves it
        // The finally block removes the file and folder even when the assertion fails, so later
        // listings do not see them.
        try {
            assertTrue(ids(vRepo).contains("sw-m1-nordic"), "an empty description is skipped");
        } finally {
            Files.delete(vEmpty.resolve("service.json"));
            Files.delete(vEmpty);
        }

        // With the time set to 0, a second addService that rewrote the file would change it;
        // keeping 0 shows the complete file was left in place.
        Files.setLastModifiedTime(NORDIC.resolve("fsp.zip"), FileTime.fromMillis(0));
        call(vRepo, "addService", vService, downloader(), monitor(false));
        assertEquals(0, Files.getLastModifiedTime(NORDIC.resolve("fsp.zip")).toMillis(), "a complete file is kept");

        // Deleting removes both the folder and the entry in getAllLocalServices.
        call(vRepo, "deleteService", vService);
        assertFalse(Files.exists(NORDIC));
        assertFalse(ids(vRepo).contains("sw-m1-nordic"));
    }

    @Test
    void aFileChangedOnTheBackendToTheSameSizeIsDownloadedAgain() throws Exception {
        login("anna@repair.example", "Anna-pass-1");
        Object vRepo = service(CS + "ma.fc.core.service.LocalServiceRepo");
        call(vRepo, "addService", nordic(), downloader(), monitor(false));
        // The file served for the service's fsp.zip; only its first byte is changed, so its length
        // stays the same and a check on size alone would miss the change.
        Path vServed = Path.of("../stubs/server/data/files/f-m1-fsp");
        byte[] vOld = Files.readAllBytes(vServed);
        byte[] vNew = vOld.clone();
        vNew[0]++;
        try {
            // The finally block puts the old bytes back before the check, so the check reads the
            // local copy and later tests get the original file.
            Files.write(vServed, vNew); // the stand-in lists it with a new content id
            call(vRepo, "addService", nordic(), downloader(), monitor(false));
        } finally {
            Files.write(vServed, vOld);
        }
        // The local file holds the changed bytes, so it was downloaded again even though its size
        // had not changed.
        assertArrayEquals(vNew, Files.readAllBytes(NORDIC.resolve("fsp.zip")));
        // A new nordic() object is passed here; the repository deletes by that object.
        call(vRepo, "deleteService", nordic());
    }

    @Test
    void aCancelledDownloadAndOneTooLargeForTheDiskLeaveNoFile() throws Exception {
        login("anna@repair.example", "Anna-pass-1");
        Object vRepo = service(CS + "ma.fc.core.service.LocalServiceRepo");
        Object vService = nordic();
        // A monitor that is already cancelled makes addService throw; only the description file is
        // left in the folder, no partial download.
        Throwable vCancelled = thrown(() -> call(vRepo, "addService", vService, downloader(), monitor(true)));
        assertEquals(6, call(vCancelled, "getStatusCode"));
        assertArrayEquals(new String[] {"service.json"}, NORDIC.toFile().list());

        // Long.MAX_VALUE / 4 is 2305843009213693951 bytes, far more than any disk offers, so the
        // space check has to refuse the file.
        long vSize = Long.MAX_VALUE / 4;
        // Same id and type as the real service, but with one file of that size instead of the real
        // file list.
        Object vHuge = make("ma.fc.domain.service.EssService", call(vService, "getId"), "Huge", call(vService,
                "getServiceType"), List.of(make("ma.domain.sw.FileResource", "huge.zip", "http://127.0.0.1/none", vSize,
                "FSP", 1L, "f-huge", "1", "RELEASED")));
        Throwable vNoSpace = thrown(() -> call(vRepo, "addService", vHuge, downloader(), monitor(false)));
        assertEquals(27, call(vNoSpace, "getStatusCode"));
        long vNeeded = (Long) call(vNoSpace.getCause(), "getAdditionalBytesNeeded");
        // The shortfall reported must be close to the size minus the usable space. The margin 1L
        // << 26 is 67108864 bytes and allows for free space changing in the meantime: with 10^11
        // bytes free, about 2305743009213693951 is expected.
        assertTrue(Math.abs(vNeeded - (vSize - NORDIC.toFile().getUsableSpace())) < 1L << 26, String.valueOf(vNeeded));
        assertArrayEquals(new String[] {"service.json"}, NORDIC.toFile().list());
        call(vRepo, "deleteService", vService);
    }

    /** A user login through the core, as the lifecycle's login. */
    private static Object login(String pUser, String pPassword) throws Exception {
        // Takes a fresh pre-login object for each login. The login object is returned so callers
        // can read getPasswordExpiration, and a refused login reaches them as an
        // InvocationTargetException from call.
        Object vLogin = call(call(aStarter, "startPreLogin"), "getServerLogin");
        call(vLogin, "login", make("ma.fc.core.user.UserName", pUser), make("ma.fc.core.user.Password", pPassword));
        return vLogin;
    }

    /** The backend's service sw-m1-nordic with its three files, found as the search finds it. */
    private static Object nordic() throws Exception {
        // The first hit of a search for "61.2.A"; the list must not be empty.
        Object vInfo = ((List<?>) call(aManager, "searchServices", null, "61.2.A")).get(0);
        // Fetches the full service from the backend so that its file resources, with their ids and
        // links, are known.
        Object vSoftware = call(aManager, "listSoftwareService", call(vInfo, "getId"), call(vInfo, "getLink"), false);
        // Wraps the backend data in the core's EssService with the type UPDATE_CONTENT_ERASE; each
        // call builds a new object.
        return make("ma.fc.domain.service.EssService", make("ma.fc.domain.service.EssServiceId", call(vSoftware, "getId")),
                call(vSoftware, "getName"), constant("ma.domain.service.ServiceType", "UPDATE_CONTENT_ERASE"),
                call(vSoftware, "getFileResources"));
    }

    private static Object downloader() throws Exception {
        // A downloader made by the factory for the shared CommunicationManager.
        return call(make("ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory"), "create", aManager);
    }

    /**
     * The cancel flag is set before the monitor is handed over, so a true value stops addService
     * at its first check of the monitor.
     */
    private static Object monitor(boolean pCanceled) throws Exception {
        Object vMonitor = make("generic.progress.BasicProgressMonitor");
        call(vMonitor, "setCanceled", pCanceled);
        return vMonitor;
    }

    /**
     * Collects the ids of the locally stored services as strings, for contains checks.
     */
    private static List<Object> ids(Object pRepo) throws Exception {
        List<Object> vIds = new ArrayList<>();
        for (Object vService : (List<?>) call(pRepo, "getAllLocalServices")) {
            vIds.add(call(call(vService, "getId"), "getAsString"));
        }
        return vIds;
    }

    /** What the call threw. */
    private static Throwable thrown(Executable pCall) {
        // call wraps whatever the method throws in an InvocationTargetException; the cause is the
        // core's exception. assertThrows fails if nothing is thrown.
        return assertThrows(InvocationTargetException.class, pCall).getCause();
    }

    /** An object of a class that cs_core sees, made with the constructor that takes as many arguments. */
    private static Object make(String pClass, Object... pArguments) throws Exception {
        // Takes the first public constructor with the same number of parameters. The order of
        // getConstructors is not fixed, so if two constructors take the same number of parameters,
        // either one may be chosen.
        for (Constructor<?> vConstructor : findBundle("com.velnenor.cs.core").loadClass(CS + pClass).getConstructors()) {
            if (vConstructor.getParameterCount() == pArguments.length) {
                return vConstructor.newInstance(pArguments);
            }
        }
        throw new NoSuchMethodException(pClass);
    }

    private static Object constant(String pEnum, String pName) throws Exception {
        // Reads the static field of the named enum constant through the core bundle's class.
        return findBundle("com.velnenor.cs.core").loadClass(CS + pEnum).getField(pName).get(null);
    }
}
