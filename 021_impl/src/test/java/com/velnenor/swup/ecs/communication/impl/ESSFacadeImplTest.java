package com.velnenor.swup.ecs.communication.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.shared.service.DeviceProblem;
import com.velnenor.cs.ma.domain.product.EOSModelName;
import com.velnenor.cs.ma.domain.product.ManufacturerCode;
import com.velnenor.cs.ma.domain.product.TAC8;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicClassicHttpResponse;
import org.junit.jupiter.api.Test;

/**
 * The facade's reading of answers and its error mapping, with canned answers instead of a server.
 */
class ESSFacadeImplTest {

    private static final String SERVICE = "http://127.0.0.1:8080/ess-distribution/public/api/service/sw1";

    /** The answer the client gives next, and the last request it got. */
    private BasicClassicHttpResponse aAnswer;
    private ClassicHttpRequest aRequest;

    private final CommunicationClient aClient = new CommunicationClient() {
        public ClassicHttpResponse execute(ClassicHttpRequest pRequest) {
            aRequest = pRequest;
            return aAnswer;
        }
        public ClassicHttpResponse executeUri(HttpUriRequest pRequest) {
            return execute(pRequest);
        }
        public ClassicHttpResponse executeChangePassword(ClassicHttpRequest pRequest) {
            return execute(pRequest);
        }
        public void shutdown() {
        }
        public boolean isShutdown() {
            return false;
        }
        public HttpHost getHttpHost() {
            return new HttpHost("http", "127.0.0.1", 8080);
        }
    };

    private final ESSFacadeImpl aFacade = new ESSFacadeImpl(aClient, "/ess-distribution", false, "/public");

    private void answer(int pCode, String pBody, String... pHeaders) {
        aAnswer = new BasicClassicHttpResponse(pCode);
        if (pBody != null) {
            aAnswer.setEntity(new StringEntity(pBody));
        }
        for (int i = 0; i < pHeaders.length; i += 2) {
            aAnswer.addHeader(pHeaders[i], pHeaders[i + 1]);
        }
    }

    private static String file(String pKey) {
        return "<fileResource><name>" + pKey + ".zip</name><link rel='file' href='http://127.0.0.1/f/" + pKey
                + "'/><size>10</size><fileKey>" + pKey + "</fileKey><contentId>7</contentId><fileId>id-" + pKey
                + "</fileId><fileVersion>3</fileVersion><releaseState>RELEASED</releaseState></fileResource>";
    }

    @Test
    void softwareServiceIsReadWithItsDerivedCategoryComponentsAndSpc() throws Exception {
        answer(200, "<softwareService><id>sw1</id><name>Update</name><link href='" + SERVICE + "'/>"
                + "<antiRollbackCounter><key>boot</key><value>2</value></antiRollbackCounter>"
                + "<customization><cdfId>cdf1</cdfId><name>Nordic</name><salesItem><partId>1305</partId>"
                + "<sonyProductCode>SPC9</sonyProductCode></salesItem></customization>"
                + "<category>NORMAL</category><androidVersionUpdateType>INTERMEDIATE</androidVersionUpdateType>"
                + file("FSP") + file("APP_SW") + "</softwareService>", "Obsolete", "false");
        ECSSoftwareServiceRepresentation vService = aFacade.listSoftwareService("sw1", new Link("self", SERVICE, null), false);

        assertEquals(SERVICE, aRequest.getUri().toString());
        assertEquals("INTERMEDIATE", vService.getSoftwareCategory());
        assertEquals("SPC9", vService.getSpc());
        assertEquals(Set.of(new RollbackCounter("boot", 2)), vService.getRollbackCounters());
        // No components listed: they come from the files, the file key as type and the file id as id.
        assertEquals(List.of("FSP:id-FSP", "APP_SW:id-APP_SW"), vService.getSoftwareComponents().stream()
                .map(c -> c.getType() + ":" + c.getId()).toList());
    }

    @Test
    void obsoleteAndForeignHostServicesAreRefused() throws Exception {
        answer(200, "<softwareService><id>sw1</id><customization/></softwareService>", "Obsolete", "TRUE");
        Link vLink = new Link("self", SERVICE, null);
        assertThrows(EntityObsoleteException.class, () -> aFacade.listSoftwareService("sw1", vLink, false));
        assertEquals("NORMAL", aFacade.listSoftwareService("sw1", vLink, true).getSoftwareCategory());
        aRequest = null;
        assertThrows(EnvironmentConfigurationException.class,
                () -> aFacade.listProductService("p1", new Link("self", "http://elsewhere/s", null)));
        assertNull(aRequest);
    }

    @Test
    void productsAreReadOnlyWhenModified() throws Exception {
        answer(304, null);
        assertNull(aFacade.listProducts("Mon, 01 Jan 2024 00:00:00 GMT"));
        assertEquals("Mon, 01 Jan 2024 00:00:00 GMT", aRequest.getFirstHeader("If-Modified-Since").getValue());

        answer(200, "<productInfo><product><id>p1</id><name>X1</name><lastModified>5</lastModified></product>"
                + "<hwVariant><hwVariantId>h1</hwVariantId><modelIdentifier><type>TAC</type><value>35123456</value>"
                + "</modelIdentifier><modelIdentifier><type>MC</type><value>PM-1</value></modelIdentifier>"
                + "</hwVariant><modelIdentifier><type>MODEL_NAME</type><value>Old</value></modelIdentifier>"
                + "</productInfo>", "Last-Modified", "Tue, 02 Jan 2024 00:00:00 GMT");
        ECSProductContainer vProducts = aFacade.listProducts("Mon, 01 Jan 2024 00:00:00 GMT");
        assertEquals("Tue, 02 Jan 2024 00:00:00 GMT", vProducts.getLastModified());
        assertEquals(5L, vProducts.getProducts().get(0).getLastModified());
        assertInstanceOf(TAC8.class, vProducts.getHardwareVariants().get(0).getModelIdentifiers().get(0));
        assertInstanceOf(ManufacturerCode.class, vProducts.getHardwareVariants().get(0).getModelIdentifiers().get(1));
        assertEquals("Old", ((EOSModelName) vProducts.getEOSModelIdentifiers().get(0)).getValue());
    }

    @Test
    void matchDropsTheImeisSortsTheQueryAndReadsTheDeviceProblem() throws Exception {
        answer(200, "<matchResponse><services><softwareServiceInfo><name>s</name><customization/>"
                + "</softwareServiceInfo><productServiceInfo><name>p</name></productServiceInfo></services>"
                + "<deviceProblem>BLOCKED_TAC</deviceProblem></matchResponse>");
        Map<String, String> vParams = new HashMap<>(Map.of("model", "X1", "IMEI", "1", "SecondIMEI", "2", "cdf", "c"));
        ECSMatchResult vResult = aFacade.match(vParams);
        assertEquals("/ess-distribution/public/api/device-service/match/v2?cdf=c&model=X1", aRequest.getRequestUri());
        assertFalse(vParams.containsKey("IMEI"));
        assertEquals(DeviceProblem.BLOCKED_TAC, vResult.getDeviceProblem());
        assertEquals(2, vResult.getAbstractServices().size());

        answer(200, "<matchResponse><services/><deviceProblem>NONE</deviceProblem></matchResponse>");
        assertNull(aFacade.match(new HashMap<>()).getDeviceProblem());
    }

    @Test
    void notFoundAndBadRequestCarryTheServersDetails() {
        answer(404, null, "detailed-error", "missing_platform_file", "missing-file-key", "key-1");
        EntityNotFoundException vMissing = assertThrows(EntityNotFoundException.class, () -> aFacade.getFileChunkList(SERVICE));
        assertEquals(EntityNotFoundException.Reason.MISSING_RESOURCE, vMissing.getReason());
        assertEquals("key-1", vMissing.getMissingFileKey());
        answer(404, null, "detailed-error", "PROCESSING");
        assertEquals(EntityNotFoundException.Reason.STILL_PROCESSING,
                assertThrows(EntityNotFoundException.class, () -> aFacade.getFileChunkList(SERVICE)).getReason());
        answer(404, null);
        assertEquals(EntityNotFoundException.Reason.UNKNOWN,
                assertThrows(EntityNotFoundException.class, () -> aFacade.getFileChunkList(SERVICE)).getReason());
        // A 404 of a match is an I/O failure, not a missing entity.
        assertThrows(IOException.class, () -> aFacade.match(new HashMap<>()));

        answer(400, null, "detailed-error", "A, B", "detailed-error", "C");
        assertEquals(List.of("A", "B", "C"),
                assertThrows(BadRequestException.class, () -> aFacade.getFileChunkList(SERVICE)).getReasons());
    }

    @Test
    void accessTokenIsReadWithGsonAndARefusalPostsNoEvent() throws Exception {
        answer(200, "{\"responseCode\":\"SUCCESS\",\"accessToken\":\"tok\"}");
        assertEquals("tok", aFacade.getAccessToken("123456", "install"));
        assertEquals("otp=123456&clientInstallId=install", aRequest.getUri().getRawQuery());

        answer(401, null, "detailed-error", "INVALID_OTP");
        assertEquals(List.of("INVALID_OTP"),
                assertThrows(AuthorizationException.class, () -> aFacade.getAccessToken("x", "install")).getReasons());
    }

    @Test
    void simlockSignatureSendsAndReadsJson() throws Exception {
        answer(200, "{\"secsUnits\":[{\"unitName\":\"lock\",\"unitData\":\"AQID\"}]}");
        SecsUnit[] vUnits = aFacade.simlockSignature("tok", "install", "3512",
                new SecsUnit[] {new SecsUnit("lock", new byte[] {9})}).getSecsUnits();
        assertEquals(3, vUnits[0].getUnitData().length);
        String vBody = EntityUtils.toString(aRequest.getEntity());
        assertTrue(vBody.contains("\"imei\":\"3512\"") && vBody.contains("\"unitData\":\"CQ==\""), vBody);
    }
}
