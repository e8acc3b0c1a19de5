/*
 * Checks the RCA implementation against a local StubServer. @BeforeAll points the rca preferences
 * at the server, opens a backend session and empties the storage and upload folders. The ordered
 * tests then share those folders: test 2 counts on the two uploads that test 1 left, and test 3
 * talks to the server directly. logIn posts a login event and waits until the RCA service reports
 * a valid configuration. decrypt opens a stored package by reading the header layout that the
 * assertions spell out.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.swup.stub.server.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * com.velnenor.swup.rca.impl after a login: RCA packages are stored encrypted under the application data path and
 * uploaded to the stand-in server on 127.0.0.1 with the credentials that ESS hands out.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RcaTest extends Equinox {

    /**
     * Lies under PRODUCT, the application data path that logIn hands to the login event.
     */
    private static final File STORAGE = new File(PRODUCT, "diagnostics/rca");
    /**
     * The StubServer writes each received package here, together with a .properties file.
     */
    private static final Path UPLOADS = Path.of("../stubs/server/target/uploads/rca");
    private static StubServer aServer;

    @BeforeAll
    static void startStandInAndLogIn() throws Exception {
        aServer = startStandIn();
        // Set before any login, so the RCA service configures itself for the server's real port
        // and not a default one.
        preferences("rca", "scheme", "http", "host", "127.0.0.1", "port", String.valueOf(aServer.getPort()));
        // A backend session must exist before the RCA service can log in.
        call(service("com.velnenor.swup.communication.manager.CommunicationManager"), "createServerFacade",
                "anna@repair.example", "Anna-pass-1", "", true);
        // Both folders are emptied so upload counts start at zero; listFiles gives null for a
        // missing folder, which the loop treats as empty.
        for (File vFolder : List.of(STORAGE, UPLOADS.toFile())) {
            File[] vFiles = vFolder.listFiles();
            for (File vFile : vFiles == null ? new File[0] : vFiles) {
                vFile.delete();
            }
        }
    }

    @AfterAll
    static void stopStandIn() {
        aServer.stop();
    }

    @Test
    @Order(1)
    void storedPackagesAreUploadedAndOldOnesCleanedAway() throws Exception {
        // file() writes straight into STORAGE, so the folder has to exist first.
        STORAGE.mkdirs();
        File vOld = file("old.zip", "from long ago");
        // 61 days is 61 × 24 × 3600 × 1000 = 5,270,400,000 ms; the 61L literal keeps this in long
        // arithmetic, because it would overflow an int (max 2,147,483,647).
        vOld.setLastModified(System.currentTimeMillis() - 61L * 24 * 3600 * 1000);
        File vPartial = file("broken.zip.part", "half written");
        file("left.zip", "left by the last run");
        // The login runs the storage cleanup. Only old.zip (past 60 days) and the .part file go;
        // left.zip stays and is uploaded later.
        Object vRca = logIn();
        assertFalse(vOld.exists() || vPartial.exists(), "older than 60 days, or partial");
        assertEquals(false, call(vRca, "isStorageMaxSize"));

        // This adds a second package. The wait expects exactly two uploads, left.zip plus the new
        // one, and an empty storage folder.
        call(vRca, "sendRCAData", representation());
        waitFor(() -> uploads(".zip").length == 2 && STORAGE.list().length == 0);
        Map<String, byte[]> vPackage = new HashMap<>();
        for (File vUpload : uploads(".zip")) {
            byte[] vBytes = Files.readAllBytes(vUpload.toPath());
            // left.zip arrives unchanged and is recognised by its plain text; any other upload is
            // the encrypted new package.
            if (!new String(vBytes, StandardCharsets.UTF_8).equals("left by the last run")) {
                vPackage = decrypt(vBytes);
            }
        }
        assertArrayEquals(new byte[] {1, 2, 3}, vPackage.get("MiscTA.ta"));
        assertArrayEquals("apps log".getBytes(StandardCharsets.UTF_8), vPackage.get("AppsLog.bin"));
        assertTrue(new String(vPackage.get("ClientInfo.xml"), StandardCharsets.UTF_8).contains("<clientName>RCA test</clientName>"));
        // The first .properties file the server wrote must carry the login's user name as
        // X-Client-User; with none present this throws.
        assertTrue(Files.readString(uploads(".properties")[0].toPath()).contains("X-Client-User=tester"));
    }

    @Test
    @Order(2)
    void withUploadOffPackagesStayAndCountAgainstTheSizeLimit() throws Exception {
        // The bundle is stopped before the preferences change and started after, so it sets itself
        // up again with uploads off and a storage limit value of 1.
        findBundle("com.velnenor.swup.rca.impl").stop();
        preferences("rca", "upload.enabled", "false", "storage.max.size", "1");
        findBundle("com.velnenor.swup.rca.impl").start();
        // The restarted service has to be configured again by a fresh login event.
        Object vRca = logIn();
        call(vRca, "sendRCAData", representation());
        waitFor(() -> STORAGE.list((pDir, pName) -> pName.endsWith(".zip")).length == 1);
        // The half-second pause gives a wrongly started upload time to appear before the count of
        // 2 is checked.
        Thread.sleep(500);
        assertEquals(2, uploads(".zip").length);
        // The synchronous send still uploads with upload.enabled false, so the count goes from 2
        // to 3.
        call(vRca, "sendRCADataSynchronous", representation());
        assertEquals(3, uploads(".zip").length);
        assertEquals(false, call(vRca, "isStorageMaxSize"));
        // One stored package stays under the limit; adding 1024 × 1024 = 1,048,576 zero bytes as
        // big.zip pushes it over.
        Files.write(new File(STORAGE, "big.zip").toPath(), new byte[1024 * 1024]);
        assertEquals(true, call(vRca, "isStorageMaxSize"));
    }

    @Test
    @Order(3)
    void standInRefusesOtherCredentialsAndDamagedPackages() throws Exception {
        // Basic authentication puts user:password in Base64; only the first pair is accepted by
        // the server.
        String vRight = "Basic " + Base64.getEncoder().encodeToString("rca-uploader:rca-stand-in-secret".getBytes(StandardCharsets.UTF_8));
        String vWrong = "Basic " + Base64.getEncoder().encodeToString("rca-uploader:guess".getBytes(StandardCharsets.UTF_8));
        // The value is the Base64 of the MD5 digest of the body "data" that post sends.
        String vMd5OfData = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest("data".getBytes()));
        // The server checks credentials before content: wrong credentials give 401 even with a
        // correct MD5. Right credentials with a mismatched MD5 give 400, and both correct give
        // 200.
        assertEquals(401, post(vWrong, vMd5OfData));
        assertEquals(400, post(vRight, "AAAAAAAAAAAAAAAAAAAAAA=="));
        assertEquals(200, post(vRight, vMd5OfData));
    }

    /**
     * Posts the fixed body "data" to /rca, discards the response body and returns only the status
     * code.
     */
    private static int post(String pAuthorization, String pMd5) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + aServer.getPort() + "/rca"))
                .header("Authorization", pAuthorization).header("Content-MD5", pMd5)
                .POST(HttpRequest.BodyPublishers.ofString("data")).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    /** Posts a login of a client that collects diagnostics; the RCA service configures itself on it. */
    private static Object logIn() throws Exception {
        // getClientInfo is static, so it is invoked with a null target.
        Object vClientInfo = findBundle("com.velnenor.cs.client.api").loadClass("com.velnenor.cs.ma.client.api.client.ClientInfoHelper")
                .getMethod("getClientInfo").invoke(null);
        // Assumes the event class has a single constructor taking user name, application data path
        // and client info in that order.
        Object vLogin = findBundle("com.velnenor.cs.client.api").loadClass("com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent")
                .getConstructors()[0].newInstance("tester", PRODUCT.getPath(), vClientInfo);
        call(service("com.velnenor.cs.ma.client.eventservice.api.EventService"), "postEvent", vLogin);
        Object vRca = service("com.velnenor.swup.rca.api.RCAService");
        // BooleanSupplier cannot throw checked exceptions, so a failing reflective call is
        // rethrown as an AssertionError.
        waitFor(() -> {
            try {
                return (Boolean) call(vRca, "checkConfig");
            } catch (Exception vException) {
                throw new AssertionError(vException);
            }
        });
        return vRca;
    }

    /**
     * Each value set here is checked again in test 1 as a zip entry: MiscTA.ta, AppsLog.bin and
     * the client name in ClientInfo.xml.
     */
    private static Object representation() throws Exception {
        Object vRepresentation = findBundle("com.velnenor.swup.rca.api").loadClass("com.velnenor.swup.rca.api.RCARepresentation")
                .getConstructor().newInstance();
        call(call(vRepresentation, "getClientInfoRepresentation"), "setClientName", "RCA test");
        call(vRepresentation, "setMiscTaData", new byte[] {1, 2, 3});
        call(vRepresentation, "setAppsLogData", "apps log".getBytes(StandardCharsets.UTF_8));
        return vRepresentation;
    }

    /** The zip entries of a package, opened with the stand-in's private key (see RCAEncryptionFormat). */
    private static Map<String, byte[]> decrypt(byte[] pPackage) throws Exception {
        String vPem = Files.readString(Path.of("../stubs/keys/rca-prod-private-1.pem"));
        // The key text starts right after the first "-----\n" (+6 skips five dashes and the
        // newline) and ends before "-----END". The MIME decoder skips line breaks; the file must
        // use LF line endings.
        Key vPrivate = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder()
                .decode(vPem.substring(vPem.indexOf("-----\n") + 6, vPem.indexOf("-----END")))));
        // ByteBuffer reads big-endian. The layout is a 2-byte marker, three bytes each 1, a
        // 12-byte GCM nonce, a 4-byte key length, the wrapped key, then the ciphertext up to the
        // end.
        ByteBuffer vIn = ByteBuffer.wrap(pPackage);
        assertEquals(0x5243, vIn.getChar());
        assertEquals(List.of((byte) 1, (byte) 1, (byte) 1), List.of(vIn.get(), vIn.get(), vIn.get()));
        byte[] vNonce = new byte[12];
        vIn.get(vNonce);
        byte[] vWrapped = new byte[vIn.getInt()];
        vIn.get(vWrapped);
        Cipher vRsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // OAEP is given SHA-256 for both digest and MGF1 explicitly; the plain OAEPPadding
        // transformation would otherwise use SHA-1, and unwrapping would fail.
        vRsa.init(Cipher.UNWRAP_MODE, vPrivate, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                PSource.PSpecified.DEFAULT));
        Cipher vAes = Cipher.getInstance("AES/GCM/NoPadding");
        vAes.init(Cipher.DECRYPT_MODE, vRsa.unwrap(vWrapped, "AES", Cipher.SECRET_KEY), new GCMParameterSpec(128, vNonce));
        Map<String, byte[]> vEntries = new HashMap<>();
        // doFinal covers everything after the header; GCM checks the 128-bit tag and throws if any
        // byte was changed.
        try (ZipInputStream vZip = new ZipInputStream(new ByteArrayInputStream(vAes.doFinal(pPackage, vIn.position(), vIn.remaining())))) {
            // readAllBytes on a ZipInputStream stops at the end of the current entry, so each map
            // value holds exactly one entry.
            for (ZipEntry vEntry = vZip.getNextEntry(); vEntry != null; vEntry = vZip.getNextEntry()) {
                vEntries.put(vEntry.getName(), vZip.readAllBytes());
            }
        }
        return vEntries;
    }

    private static File file(String pName, String pContent) throws Exception {
        // Overwrites any file of the same name and returns it for later checks.
        return Files.writeString(new File(STORAGE, pName).toPath(), pContent).toFile();
    }

    private static File[] uploads(String pExtension) {
        // A missing upload folder gives null from listFiles, turned into an empty array.
        File[] vFiles = UPLOADS.toFile().listFiles((pDir, pName) -> pName.endsWith(pExtension));
        return vFiles == null ? new File[0] : vFiles;
    }

    /**
     * Writes key/value pairs into the instance-scope node; an odd number of arguments throws on
     * the last key.
     */
    static void preferences(String pNode, String... pPairs) throws Exception {
        Object vNode = call(call(service("org.eclipse.core.runtime.preferences.IPreferencesService"), "getRootNode"),
                "node", "instance/" + pNode);
        for (int i = 0; i < pPairs.length; i += 2) {
            call(vNode, "put", pPairs[i], pPairs[i + 1]);
        }
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 seconds. The final check lets a condition that
     * turned true on the last sleep pass and a false one fail the test.
     */
    static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
        for (int i = 0; i < 200 && !pCondition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(pCondition.getAsBoolean());
    }
}
