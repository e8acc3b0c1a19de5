/*
 * Stand-in for the log storage (emma-logstorage) that com.velnenor.swup.ecs.tracking.impl uploads session logs to: not the real
 * server, made for this project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the log storage, under {@code /emma-logstorage} on the stand-in server:
 * <ul>
 * <li>{@code POST /emma-logstorage/upload}, JSON {@code {"uploadedBy","type","fileName"}} (type
 * SESSION with a name ending {@code _session.log}, TEXT with one ending {@code _loader.txt}),
 * issues a new log id and answers {@code {"uploadUrl","emmaLogViewerUrl","logId"}};</li>
 * <li>{@code PUT /emma-logstorage/logs/<logId>}, application/octet-stream, takes a log in com.sonyericsson.cs.logging's
 * secured format (it starts with the magic 0x8B1E) and stores it in the folder as
 * {@code <logId>};</li>
 * <li>{@code GET /emma-logstorage/view/<logId>} tells the stored log's name, size and uploader as
 * plain text.</li>
 * </ul>
 * A malformed request or a body that is not a secured log is answered 400, an unknown log id 404.
 */
final class LogStorage implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Map<String, String> SUFFIXES = Map.of("SESSION", "_session.log", "TEXT", "_loader.txt");

    private final Path aFolder;
    /** The requests of the issued log ids. */
    private final Map<String, Map<String, String>> aUploads = new ConcurrentHashMap<>();

    /**
     * @param pFolder where the uploaded logs are stored.
     */
    LogStorage(Path pFolder) {
        aFolder = pFolder;
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {
        String vMethod = pExchange.getRequestMethod();
        String vPath = pExchange.getRequestURI().getPath();
        byte[] vBody = pExchange.getRequestBody().readAllBytes();
        String vContentType = String.valueOf(pExchange.getRequestHeaders().getFirst("Content-Type")).split(";")[0].trim();
        String vBase = "http://127.0.0.1:" + pExchange.getLocalAddress().getPort() + "/emma-logstorage/";
        String vId = vPath.substring(vPath.lastIndexOf('/') + 1);
        Map<String, String> vUpload = aUploads.get(vId);
        int vStatus = 200;
        String vAnswer = "";
        if ("POST".equals(vMethod) && vPath.equals("/emma-logstorage/upload")) {
            Map<String, String> vRequest = request(vContentType, vBody);
            if (vRequest == null) {
                vStatus = 400;
            } else {
                vId = UUID.randomUUID().toString();
                aUploads.put(vId, vRequest);
                Map<String, String> vUrls = new LinkedHashMap<>();
                vUrls.put("uploadUrl", vBase + "logs/" + vId);
                vUrls.put("emmaLogViewerUrl", vBase + "view/" + vId);
                vUrls.put("logId", vId);
                vAnswer = JSON.writeValueAsString(vUrls);
                pExchange.getResponseHeaders().add("Content-Type", "application/json");
            }
        } else if ("PUT".equals(vMethod) && vPath.equals("/emma-logstorage/logs/" + vId) && vUpload != null) {
            if (!"application/octet-stream".equals(vContentType) || vBody.length < 2 || (vBody[0] & 0xFF) != 0x8B
                    || vBody[1] != 0x1E) {
                vStatus = 400;
            } else {
                Files.write(aFolder.resolve(vId), vBody);
            }
        } else if ("GET".equals(vMethod) && vPath.equals("/emma-logstorage/view/" + vId) && vUpload != null
                && Files.exists(aFolder.resolve(vId))) {
            vAnswer = vUpload.get("fileName") + ", " + Files.size(aFolder.resolve(vId)) + " bytes, uploaded by "
                    + vUpload.get("uploadedBy");
            pExchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        } else {
            vStatus = 404;
        }
        System.out.println(vMethod + " " + vPath + " " + vStatus);
        byte[] vBytes = vAnswer.getBytes(StandardCharsets.UTF_8);
        pExchange.sendResponseHeaders(vStatus, vBytes.length == 0 ? -1 : vBytes.length);
        pExchange.getResponseBody().write(vBytes);
        pExchange.close();
    }

    /** The fields of a well-formed upload request, or null. */
    private static Map<String, String> request(String pContentType, byte[] pBody) {
        try {
            Map<String, String> vRequest = JSON.readValue(pBody, new TypeReference<Map<String, String>>() { });
            if (vRequest == null || !"application/json".equals(pContentType)
                    || !vRequest.keySet().equals(Set.of("uploadedBy", "type", "fileName"))
                    || vRequest.containsValue(null)) {
                return null;
            }
            String vSuffix = SUFFIXES.get(vRequest.get("type"));
            String vName = vRequest.get("fileName");
            return vSuffix != null && vName.endsWith(vSuffix) && vName.length() > vSuffix.length() ? vRequest : null;
        } catch (IOException vException) {
            return null;
        }
    }
}
