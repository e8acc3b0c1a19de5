/*
 * Exercises an ESSFacade built by ESSFacadeProviderImpl against a StubServer loaded from the data
 * folder under ../stubs/server on a local port. Each test starts its own server and a facade for
 * ANNA, and both are shut down after it. The tests cover conditional product and security state
 * fetches, device matching, service details down to file chunk bytes, refusals mapped to
 * exceptions, password change, access tokens and the signatures of SECS answers.
 */
package com.velnenor.swup.ecs.communication.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.shared.service.DeviceProblem;
import com.velnenor.cs.ma.domain.product.EOSModelName;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.TAC8;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ESSFacade;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;
import com.velnenor.swup.stub.server.StubServer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The facade, made by ESSFacadeProviderImpl, against the backend stand-in on 127.0.0.1. The 401
 * answers that post events are tested in Equinox (product's CommunicationTest).
 */
class ESSFacadeServerTest {

    private static final String ANNA = "anna@repair.example";
    private static final String IMEI = "358111110000018";
    /**
     * The one-time password is accepted at most once per server, as
     * emailVerificationAndElevatedAccessTokens shows.
     */
    private static final String OTP = "ccccccbtrkln" + "cbdefghijklnrtuvcbdefghijklnrtuv";

    private StubServer aServer;
    private String aApi;
    private ESSFacade aFacade;

    @BeforeEach
    void startStandIn() throws Exception {
        // Port 0 leaves the choice of port to the server; getPort reads it back for aApi and for
        // each config. The relative data path resolves against the working directory.
        aServer = StubServer.start(Path.of("../stubs/server/data"), 0);
        aApi = "http://127.0.0.1:" + aServer.getPort() + "/ess-distribution/api/";
        aFacade = facade(ANNA, "Anna-pass-1");
    }

    @AfterEach
    void stopStandIn() {
        aFacade.shutdown();
        aServer.stop();
    }

    /** Pinning is off here: it needs the security service that only OSGi provides. */
    private ESSConfiguration config(String pUser, String pPassword) {
        // An anonymous subclass forces isCertificatePinningUsed off. Authentication is on, so
        // every call carries the given user and password, and the empty access path fits aApi,
        // which has nothing between /ess-distribution and /api/.
        ESSConfiguration vConfig = new ESSConfiguration() {
            @Override
            public boolean isCertificatePinningUsed() {
                return false;
            }
        };
        vConfig.setHost("127.0.0.1").setPort(aServer.getPort()).setWebservicePath("/ess-distribution")
                .setUsername(pUser).setPassword(pPassword);
        vConfig.setScheme("http");
        vConfig.setAccessPath("");
        vConfig.setUseAuthentication(true);
        vConfig.setMaxNbrConnections(2);
        return vConfig;
    }

    /**
     * Each call builds a new facade that the caller must shut down, as the after-each method does
     * for aFacade and aChangedPasswordReplacesTheOldOne does for vOld.
     */
    private ESSFacade facade(String pUser, String pPassword) throws Exception {
        return new ESSFacadeProviderImpl().provideServer(config(pUser, pPassword));
    }

    private static List<String> ids(List<ECSAbstractServiceInfoRepresentation> pServices) {
        return pServices.stream().map(s -> s.getLink().getHref().replaceAll(".*/", "")).sorted().toList();
    }

    @Test
    void productsAndSecurityStatesAreFetchedOnlyWhenModified() throws Exception {
        // A null timestamp fetches the whole product list; passing back the list's own
        // getLastModified makes the facade return null for an unchanged list. Model identifiers
        // keep their concrete types: index 0 is a TAC8 and index 1 a ManufacturerCode.
        ECSProductContainer vProducts = aFacade.listProducts(null);
        assertInstanceOf(TAC8.class, vProducts.getHardwareVariants().get(0).getModelIdentifiers().get(0));
        assertInstanceOf(ManufacturerCode.class, vProducts.getHardwareVariants().get(0).getModelIdentifiers().get(1));
        assertEquals("Velnenor Zero", ((EOSModelName) vProducts.getEOSModelIdentifiers().get(0)).getValue());
        assertNull(aFacade.listProducts(vProducts.getLastModified()));

        // Security states follow the same conditional rule with a String timestamp: the
        // container's own getLastModified gives null.
        ECSSecurityStateContainer vStates = aFacade.getSecurityStates("");
        assertEquals("DEVELOPMENT", vStates.getSecurityStates().get(1).getName());
        assertNull(aFacade.getSecurityStates(vStates.getLastModified()));
    }

    @Test
    void matchPredownloadAndSearchFindTheDevicesServices() throws Exception {
        // A mutable HashMap is needed because match removes the IMEI entry from the map it is
        // given, as the next assertion checks; a Map.of map would throw
        // UnsupportedOperationException on that removal.
        Map<String, String> vDevice = new HashMap<>(Map.of("TAC", "35811111", "MC", "XQ-AA", "IMEI", IMEI));
        ECSMatchResult vMatch = aFacade.match(vDevice);
        assertFalse(vDevice.containsKey("IMEI"));
        assertEquals(List.of("pr-m1-activation", "sw-m1-nordic", "sw-m1-old"), ids(vMatch.getAbstractServices()));
        assertNull(vMatch.getDeviceProblem());
        // TAC 35899999 is not refused; the result carries DeviceProblem.BLOCKED_TAC instead,
        // unlike the four-digit TAC further down, which is rejected with INVALID_TAC.
        assertEquals(DeviceProblem.BLOCKED_TAC, aFacade.match(new HashMap<>(Map.of("TAC", "35899999"))).getDeviceProblem());

        // predownloadMatch gets an immutable Map.of and still succeeds, so it removes no entry. It
        // returns the matched services as a plain list, here matched by IMEI alone.
        assertEquals(List.of("sw-m2-global"), ids(aFacade.predownloadMatch(Map.of("IMEI", "358222220000000"))));
        // The search also returns sw-m1-old, the service that listSoftwareService refuses as
        // obsolete unless obsolete services are allowed.
        assertEquals(List.of("sw-m1-nordic", "sw-m1-old"), ids(aFacade.searchServices("M1", "nordic")));
    }

    @Test
    void serviceDetailsLeadToTheFileChunksAndTheirBytes() throws Exception {
        // The third argument false refuses obsolete services, and sw-m1-nordic is current, so it
        // loads. Its components come in the server's order: FSP, APP_SW, MS_CDF.
        ECSSoftwareServiceRepresentation vService = aFacade.listSoftwareService("sw-m1-nordic",
                new Link("self", aApi + "service/software/sw-m1-nordic", null), false);
        assertEquals("SPC-N1", vService.getSpc());
        assertEquals("Velnenor One", vService.getProductName());
        assertEquals(List.of("FSP:f-m1-fsp", "APP_SW:f-m1-app", "MS_CDF:f-m1-cdf"),
                vService.getSoftwareComponents().stream().map(c -> c.getType() + ":" + c.getId()).toList());
        // The track link from the service details leads to two track entries, and the first file
        // resource of the product service carries the file id f-m1-act.
        assertEquals(2, aFacade.getTrackInfoList("sw-m1-nordic", vService.getTrackLink()).size());
        assertEquals("f-m1-act", aFacade.listProductService("pr-m1-activation",
                new Link("self", aApi + "service/product/pr-m1-activation", null)).getFileResources().get(0).getFileId());

        // The first file resource lists three chunks. Each chunk link is fetched outside the
        // facade with a plain HttpClient, so the Basic header is built by hand as Base64 of
        // "user:password". Joining the chunk bodies in list order must give exactly the bytes of
        // f-m1-fsp, which shows that the chunks come in order and cover the file without gaps.
        List<ECSFileChunkRepresentation> vChunks = aFacade.getFileChunkList(vService.getFileResources().get(0).getHref()).getFiles();
        assertEquals(3, vChunks.size());
        ByteArrayOutputStream vBytes = new ByteArrayOutputStream();
        HttpClient vClient = HttpClient.newHttpClient();
        for (ECSFileChunkRepresentation vChunk : vChunks) {
            vBytes.write(vClient.send(HttpRequest.newBuilder(URI.create(vChunk.getLink().getHref()))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((ANNA + ":Anna-pass-1").getBytes()))
                    .build(), HttpResponse.BodyHandlers.ofByteArray()).body());
        }
        assertArrayEquals(Files.readAllBytes(Path.of("../stubs/server/data/files/f-m1-fsp")), vBytes.toByteArray());
    }

    @Test
    void obsoleteForeignMissingAndBadRequestsAreRefused() throws Exception {
        // sw-m1-old is obsolete: with the flag false the facade throws EntityObsoleteException,
        // and with true it returns the service with version 61.1.A.0.50.
        Link vOld = new Link("self", aApi + "service/software/sw-m1-old", null);
        assertThrows(EntityObsoleteException.class, () -> aFacade.listSoftwareService("sw-m1-old", vOld, false));
        assertEquals("61.1.A.0.50", aFacade.listSoftwareService("sw-m1-old", vOld, true).getSoftwareVersion());
        // The link has the same path on another host; the facade refuses a link outside its
        // configured server with EnvironmentConfigurationException, even with obsolete services
        // allowed.
        assertThrows(EnvironmentConfigurationException.class, () -> aFacade.listSoftwareService("sw-m1-old",
                new Link("self", "http://elsewhere.example/ess-distribution/api/service/software/sw-m1-old", null), true));

        // The chunks of f-m2-fsp are missing on the server, so the exception gives
        // MISSING_RESOURCE and names the file key FSP.
        EntityNotFoundException vMissing = assertThrows(EntityNotFoundException.class,
                () -> aFacade.getFileChunkList(aApi + "file/f-m2-fsp/chunks"));
        assertEquals(EntityNotFoundException.Reason.MISSING_RESOURCE, vMissing.getReason());
        assertEquals("FSP", vMissing.getMissingFileKey());

        // A TAC such as "35811111" has eight digits, while "3581" has four, so the server rejects
        // the match with the single reason INVALID_TAC.
        assertEquals(List.of("INVALID_TAC"), assertThrows(BadRequestException.class,
                () -> aFacade.match(new HashMap<>(Map.of("TAC", "3581")))).getReasons());
    }

    @Test
    void aChangedPasswordReplacesTheOldOne() throws Exception {
        // A new provider then checks a connection with the new password; the step passes if
        // verifyConnection throws nothing.
        aFacade.changePassword("Anna-pass-2");
        new ESSFacadeProviderImpl().verifyConnection(config(ANNA, "Anna-pass-2"));
        // The access-token call reports a refused login without posting events.
        ESSFacade vOld = facade(ANNA, "Anna-pass-1");
        // A facade still holding the old password gets AuthorizationException with
        // INVALID_CREDENTIALS from getAccessToken.
        assertTrue(assertThrows(AuthorizationException.class, () -> vOld.getAccessToken(OTP, "install-1"))
                .getReasons().contains("INVALID_CREDENTIALS"));
        vOld.shutdown();
    }

    @Test
    void emailVerificationAndElevatedAccessTokens() throws Exception {
        // The verification token request returns the address of the configured user.
        assertEquals(ANNA, aFacade.requestEmailVerificationToken());
        String vToken = aFacade.getAccessToken(OTP, "install-1");
        // The token is bound to the installation id it was issued for: validation passes for
        // install-1 and fails with INVALID_TOKEN for install-2.
        aFacade.validateAccessToken(vToken, "install-1");
        assertTrue(assertThrows(AuthorizationException.class, () -> aFacade.validateAccessToken(vToken, "install-2"))
                .getReasons().contains("INVALID_TOKEN"));
        // A one-time password is accepted once.
        assertTrue(assertThrows(AuthorizationException.class, () -> aFacade.getAccessToken(OTP, "install-1"))
                .getReasons().contains("INVALID_OTP"));
    }

    @Test
    void secsAnswersAreSignedWithTheEssKeyThatTheClientShips() throws Exception {
        // All three signed calls below take this token together with the installation id it was
        // issued for.
        String vToken = aFacade.getAccessToken(OTP, "install-1");
        byte[] vData = {1, 2, 3};
        // The returned unit data is the original three bytes followed by the signature, and the
        // signature covers the IMEI, the unit name "lock" and the data, in that order.
        byte[] vSigned = aFacade.simlockSignature(vToken, "install-1", IMEI, new SecsUnit[] {new SecsUnit("lock", vData)})
                .getSecsUnits()[0].getUnitData();
        assertArrayEquals(vData, Arrays.copyOf(vSigned, 3));
        assertTrue(verify(Arrays.copyOfRange(vSigned, 3, vSigned.length), IMEI.getBytes(), "lock".getBytes(), vData));

        byte[] vChallenge = {7, 7};
        // The SAKE response signs the operation name followed by the challenge bytes 7, 7; the
        // remote unlock data signs the IMEI, the mode name "ENABLE" and the data.
        assertTrue(verify(aFacade.sakeAuthenticate(vToken, "install-1", "SIMLOCK_SIGNATURE", vChallenge).getResponse(),
                "SIMLOCK_SIGNATURE".getBytes(), vChallenge));
        assertTrue(verify(aFacade.signedRemoteUnlock(vToken, "install-1", IMEI, ProdModeType.ENABLE, vData).getUnlockData(),
                IMEI.getBytes(), "ENABLE".getBytes(), vData));
    }

    /**
     * Feeding the parts to update one after another checks a signature over their concatenation,
     * so the part order must match the signing order. The key is the X.509-encoded RSA public key
     * from the client security service's resources, read relative to the working directory.
     */
    private static boolean verify(byte[] pSignature, byte[]... pParts) throws Exception {
        Signature vSignature = Signature.getInstance("SHA256withRSA");
        vSignature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Files.readAllBytes(Path.of("../com.velnenor.swup.ma.client.security.service/src/main/resources/keys/ess-cdn-public-1.key")))));
        for (byte[] vPart : pParts) {
            vSignature.update(vPart);
        }
        return vSignature.verify(pSignature);
    }
}
