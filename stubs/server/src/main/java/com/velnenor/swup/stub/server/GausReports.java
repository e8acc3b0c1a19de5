/*
 * Stand-in for the GAUS usage statistics backend: not the real server, made for this project's
 * tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Collects the GAUS client's reports under {@code /gaus}, all JSON:
 * <ul>
 * <li>{@code POST /gaus/register} {@code {"device-id", "access-key", "kid", "signature"}}: the
 * access key must be {@code gaus.access.key} and the signature the device id signed with
 * {@code gaus.secret.key} (HMAC-SHA256, Base64), else 401; answers {@code {"client-id"}}. The
 * registrations stay in memory.</li>
 * <li>{@code POST /gaus/report} with {@code Authorization: Bearer <client id>} (401 for a client id
 * this server did not give): a report whose {@code entities} are a non-empty array of objects with
 * {@code type} and {@code data} (else 400) is stored in
 * {@code <uploads>/gaus/<device id>/<time>-<n>.json}; answers {@code {"accepted": <entities>}}.</li>
 * <li>{@code GET /gaus/configuration} with the same header: the {@code gaus.config.*} settings,
 * without that prefix.</li>
 * </ul>
 */
final class GausReports extends Collector {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String CONFIG = "gaus.config.";

    private final String aAccessKey;
    private final SecretKeySpec aSecretKey;
    private final ObjectNode aConfiguration = JSON.createObjectNode();
    private final Map<String, String> aDevices = new ConcurrentHashMap<>();

    /**
     * @param pSettings server.properties: {@code uploads}, {@code gaus.access.key},
     *        {@code gaus.secret.key}, {@code gaus.config.*}.
     * @param pData the data folder that {@code uploads} is relative to.
     */
    GausReports(Properties pSettings, Path pData) {
        super(pData.resolve(pSettings.getProperty("uploads")).resolve("gaus"));
        aAccessKey = pSettings.getProperty("gaus.access.key");
        aSecretKey = new SecretKeySpec(pSettings.getProperty("gaus.secret.key").getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        for (String vName : pSettings.stringPropertyNames()) {
            if (vName.startsWith(CONFIG)) {
                aConfiguration.put(vName.substring(CONFIG.length()), pSettings.getProperty(vName));
            }
        }
    }

    @Override
    byte[] answer(HttpExchange pExchange) throws HttpError, IOException {
        String vCall = pExchange.getRequestURI().getPath().substring("/gaus".length());
        boolean vPost = "POST".equals(pExchange.getRequestMethod());
        switch (vCall) {
        case "/register":
            JsonNode vRegistration = request(pExchange, vPost);
            String vDevice = vRegistration.path("device-id").asText();
            if (vDevice.isEmpty() || !aAccessKey.equals(vRegistration.path("access-key").asText())
                    || !MessageDigest.isEqual(sign(vDevice), vRegistration.path("signature").asText().getBytes(StandardCharsets.US_ASCII))) {
                throw new HttpError(401);
            }
            String vClientId = UUID.randomUUID().toString();
            aDevices.put(vClientId, vDevice);
            return JSON.writeValueAsBytes(Map.of("client-id", vClientId));
        case "/report":
            String vReporter = device(pExchange);
            JsonNode vReport = request(pExchange, vPost);
            JsonNode vEntities = vReport.path("entities");
            if (!vEntities.isArray() || vEntities.isEmpty()) {
                throw HttpError.badRequest("NO_ENTITIES");
            }
            for (JsonNode vEntity : vEntities) {
                if (!vEntity.path("type").isTextual() || !vEntity.has("data")) {
                    throw HttpError.badRequest("MALFORMED_ENTITY");
                }
            }
            JSON.writerWithDefaultPrettyPrinter().writeValue(Path.of(next(vReporter.replaceAll("[^A-Za-z0-9._-]", "_")) + ".json").toFile(), vReport);
            return JSON.writeValueAsBytes(Map.of("accepted", vEntities.size()));
        case "/configuration":
            device(pExchange);
            if (vPost) {
                throw new HttpError(405);
            }
            return JSON.writeValueAsBytes(aConfiguration);
        default:
            throw new HttpError(404);
        }
    }

    /** The device of the request's client id; 401 for an unknown one. */
    private String device(HttpExchange pExchange) throws HttpError {
        String vAuthorization = pExchange.getRequestHeaders().getFirst("Authorization");
        String vDevice = vAuthorization != null && vAuthorization.startsWith("Bearer ")
                ? aDevices.get(vAuthorization.substring(7)) : null;
        if (vDevice == null) {
            throw new HttpError(401);
        }
        return vDevice;
    }

    private static JsonNode request(HttpExchange pExchange, boolean pPost) throws HttpError {
        if (!pPost) {
            throw new HttpError(405);
        }
        try {
            JsonNode vRequest = JSON.readTree(pExchange.getRequestBody());
            if (vRequest == null || !vRequest.isObject()) {
                throw HttpError.badRequest("MALFORMED_REQUEST");
            }
            return vRequest;
        } catch (IOException vException) {
            throw HttpError.badRequest("MALFORMED_REQUEST");
        }
    }

    private byte[] sign(String pDevice) {
        try {
            Mac vMac = Mac.getInstance("HmacSHA256");
            vMac.init(aSecretKey);
            return Base64.getEncoder().encode(vMac.doFinal(pDevice.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException vException) {
            throw new IllegalStateException(vException);
        }
    }
}
