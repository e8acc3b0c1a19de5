package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 021 starts before 003, so the CommunicationManager is registered; the facade reads an XML
 * answer with JAXB inside Equinox.
 */
class CommunicationTest extends Equinox {

    @Test
    void managerIsRegisteredAndTheFacadeReadsXml() throws Exception {
        assertNotNull(service("com.velnenor.swup.communication.manager.CommunicationManager"));

        HttpServer vServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vServer.createContext("/ess-distribution/public/api/serverinfo", pExchange -> {
            byte[] vBody = "<serverInfo><environmentName>test</environmentName><environmentClass>TEST</environmentClass></serverInfo>"
                    .getBytes(StandardCharsets.UTF_8);
            pExchange.sendResponseHeaders(200, vBody.length);
            pExchange.getResponseBody().write(vBody);
            pExchange.close();
        });
        vServer.start();
        Object vConfig = findBundle("com.velnenor.swup.ecs.communication.api")
                .loadClass("com.velnenor.swup.ecs.communication.api.ESSConfiguration").getConstructor().newInstance();
        call(vConfig, "setHost", "127.0.0.1");
        call(vConfig, "setPort", vServer.getAddress().getPort());
        call(vConfig, "setScheme", "http");
        call(vConfig, "setWebservicePath", "/ess-distribution");
        call(vConfig, "setAccessPath", "/public");
        call(vConfig, "setMaxNbrConnections", 2);
        Object vFacade = call(service("com.velnenor.swup.ecs.communication.api.ESSFacadeProvider"), "provideServer", vConfig);
        try {
            assertEquals(Optional.of("TEST"), call(call(vFacade, "getEnvironmentInfo"), "getEnvironmentNameToDisplay"));
        } finally {
            call(vFacade, "shutdown");
            vServer.stop(0);
        }
    }
}
