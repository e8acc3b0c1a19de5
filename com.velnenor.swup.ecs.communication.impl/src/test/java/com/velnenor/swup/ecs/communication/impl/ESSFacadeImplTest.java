/*
 * Checks how ESSFacadeImpl turns 404 and 400 answers into exceptions, using a CommunicationClient
 * that answers every request with the last canned response. Each step sets the response with
 * answer and then calls the facade, so the requested URL never matters, only the status and the
 * detailed-error headers.
 */
package com.velnenor.swup.ecs.communication.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.message.BasicClassicHttpResponse;
import org.junit.jupiter.api.Test;

/**
 * The facade's error mapping for answers that the backend stand-in does not give (see
 * ESSFacadeServerTest for the rest), with canned answers instead of a server.
 */
class ESSFacadeImplTest {

    private static final String SERVICE = "http://127.0.0.1:8080/ess-distribution/public/api/service/sw1";

    /** The answer the client gives next. */
    private BasicClassicHttpResponse aAnswer;

    /**
     * All three execute variants return aAnswer, which stays null until answer has run once;
     * getHttpHost matches the host and port in SERVICE.
     */
    private final CommunicationClient aClient = new CommunicationClient() {
        public ClassicHttpResponse execute(ClassicHttpRequest pRequest) {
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

    /**
     * Headers come as name, value pairs, so an odd count would read past the array; each call
     * replaces the whole previous response.
     */
    private void answer(int pCode, String... pHeaders) {
        aAnswer = new BasicClassicHttpResponse(pCode);
        for (int i = 0; i < pHeaders.length; i += 2) {
            aAnswer.addHeader(pHeaders[i], pHeaders[i + 1]);
        }
    }

    @Test
    void notFoundAndBadRequestCarryTheServersDetails() {
        answer(404, "detailed-error", "PROCESSING");
        assertEquals(EntityNotFoundException.Reason.STILL_PROCESSING,
                assertThrows(EntityNotFoundException.class, () -> aFacade.getFileChunkList(SERVICE)).getReason());
        // A 404 with no detailed-error header maps to Reason.UNKNOWN, and this header-less 404 is
        // still the answer for the match call below.
        answer(404);
        assertEquals(EntityNotFoundException.Reason.UNKNOWN,
                assertThrows(EntityNotFoundException.class, () -> aFacade.getFileChunkList(SERVICE)).getReason());
        // A 404 of a match is an I/O failure, not a missing entity.
        assertThrows(IOException.class, () -> aFacade.match(new HashMap<>()));

        // Two detailed-error headers are added: the first value "A, B" is split at the comma and
        // trimmed, and the second adds "C", giving the three reasons A, B, C in header order.
        answer(400, "detailed-error", "A, B", "detailed-error", "C");
        assertEquals(List.of("A", "B", "C"),
                assertThrows(BadRequestException.class, () -> aFacade.getFileChunkList(SERVICE)).getReasons());
    }
}
