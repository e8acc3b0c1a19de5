/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sony.gaus.client.data.GausProductCredentials;
import com.sony.gaus.client.data.GausReport;
import com.sony.gaus.client.data.GausReportDataEntity;
import com.sony.gaus.client.storage.ItemStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A client that sends reports and checks for configuration updates, blocking until the server
 * answers. Everything is JSON over HTTP to {@code <server URL>/register}, {@code /report} and
 * {@code /configuration}; the servers are tried in order until one answers with 2xx.
 * <p>
 * Before its first call to a server, and when the device id has changed since, the client
 * registers there: it sends the device id, the access key, the key id and the device id signed
 * with the secret key (HMAC-SHA256, Base64), and keeps the client id the server answers with in
 * its item storage. Later calls carry it as {@code Authorization: Bearer <client id>}; if the
 * server answers 401, the client registers once more and repeats the call.
 */
public class GausClientBlocking {

    private static final int TIMEOUT_MILLIS = 30000;
    private static final String SESSION_ID = "session-id";

    private final GausClientBuilder aBuilder;
    private final GausRegisterClientBuilder aRegister;

    GausClientBlocking(GausClientBuilder pBuilder) {
        aBuilder = pBuilder;
        aRegister = pBuilder.getRegisterClientBuilder();
        aBuilder.getSessionStorage().put(SESSION_ID, UUID.randomUUID().toString());
    }

    /**
     * Sends a report: its version, the session, the dynamic parameters and its entries, each entry's
     * data as JSON.
     *
     * @param pReport the report.
     * @throws IOException if no server accepted it.
     * @throws com.google.gson.JsonParseException if an entry's data is not JSON.
     */
    public void doReport(GausReport pReport) throws IOException {
        JsonObject vBody = new JsonObject();
        vBody.addProperty("version", pReport.getHeader().version());
        vBody.addProperty(SESSION_ID, aBuilder.getSessionStorage().get(SESSION_ID));
        vBody.add("parameters", new Gson().toJsonTree(aBuilder.getDynamicParameters().dynamicParameters()));
        JsonArray vEntities = new JsonArray();
        for (GausReportDataEntity vEntity : pReport.getEntities()) {
            JsonObject vJson = new JsonObject();
            vJson.addProperty("type", vEntity.type());
            vJson.addProperty("timestamp", vEntity.timestamp());
            vJson.add("data", JsonParser.parseString(vEntity.data()));
            vEntities.add(vJson);
        }
        vBody.add("entities", vEntities);
        call("POST", "/report", vBody);
    }

    /**
     * Fetches the client configuration from the server and keeps it in the configuration storage.
     *
     * @throws IOException if no server answered.
     */
    public void doCheckForUpdate() throws IOException {
        for (Map.Entry<String, JsonElement> vEntry : call("GET", "/configuration", null).entrySet()) {
            aBuilder.getClientConfigurationStorage().put(vEntry.getKey(), vEntry.getValue().getAsString());
        }
    }

    private JsonObject call(String pMethod, String pPath, JsonObject pBody) throws IOException {
        IOException vFailure = null;
        for (String vUrl : aRegister.getServerUrls()) {
            try {
                Answer vAnswer = send(pMethod, vUrl + pPath, clientId(vUrl, false), pBody);
                if (vAnswer.status() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    vAnswer = send(pMethod, vUrl + pPath, clientId(vUrl, true), pBody);
                }
                if (vAnswer.status() / 100 != 2) {
                    throw new IOException("GAUS server " + vUrl + pPath + " answered " + vAnswer.status());
                }
                return vAnswer.json();
            } catch (IOException pEx) {
                vFailure = pEx;
            }
        }
        throw vFailure;
    }

    /** The client id for the server, registering if there is none for the current device id or pAgain. */
    private String clientId(String pUrl, boolean pAgain) throws IOException {
        ItemStorage vItems = aBuilder.getItemStorage();
        String vDeviceId = aRegister.getDeviceIdHandler().deviceId();
        String vClientId = vItems.get("client-id@" + pUrl);
        if (!pAgain && vClientId != null && vDeviceId.equals(vItems.get("device-id@" + pUrl))) {
            return vClientId;
        }
        GausProductCredentials vCredentials = aRegister.getProductCredentials();
        JsonObject vRequest = new JsonObject();
        vRequest.addProperty("device-id", vDeviceId);
        vRequest.addProperty("access-key", vCredentials.accessKey());
        vRequest.addProperty("kid", aRegister.getPublicKey().kid());
        try {
            Mac vMac = Mac.getInstance("HmacSHA256");
            vMac.init(new SecretKeySpec(vCredentials.secretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            vRequest.addProperty("signature",
                    Base64.getEncoder().encodeToString(vMac.doFinal(vDeviceId.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException pEx) {
            throw new IOException("Registration cannot be signed", pEx);
        }
        Answer vAnswer = send("POST", pUrl + "/register", null, vRequest);
        if (vAnswer.status() != HttpURLConnection.HTTP_OK || !vAnswer.json().has("client-id")) {
            throw new IOException("GAUS server " + pUrl + " refused the registration: " + vAnswer.status());
        }
        vClientId = vAnswer.json().get("client-id").getAsString();
        vItems.put("device-id@" + pUrl, vDeviceId);
        vItems.put("client-id@" + pUrl, vClientId);
        return vClientId;
    }

    private static Answer send(String pMethod, String pUrl, String pClientId, JsonObject pBody) throws IOException {
        HttpURLConnection vConnection = (HttpURLConnection) new URL(pUrl).openConnection();
        try {
            vConnection.setConnectTimeout(TIMEOUT_MILLIS);
            vConnection.setReadTimeout(TIMEOUT_MILLIS);
            vConnection.setRequestMethod(pMethod);
            if (pClientId != null) {
                vConnection.setRequestProperty("Authorization", "Bearer " + pClientId);
            }
            if (pBody != null) {
                vConnection.setDoOutput(true);
                vConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream vOut = vConnection.getOutputStream()) {
                    vOut.write(pBody.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int vStatus = vConnection.getResponseCode();
            InputStream vIn = vStatus >= 400 ? vConnection.getErrorStream() : vConnection.getInputStream();
            String vText = vIn == null ? "" : new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement vJson = vText.isBlank() ? null : JsonParser.parseString(vText);
            return new Answer(vStatus, vJson != null && vJson.isJsonObject() ? vJson.getAsJsonObject() : new JsonObject());
        } finally {
            vConnection.disconnect();
        }
    }

    /** A server's answer: its status and its JSON object (empty if it sent none). */
    private record Answer(int status, JsonObject json) {
    }
}
