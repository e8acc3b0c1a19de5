/*
 * Stand-in for the RCA diagnostics upload backend: not the real server, made for this project's
 * tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Properties;

/**
 * Takes RCA packages that com.velnenor.swup.rca.impl POSTs: HTTP Basic with the credentials that ESS hands out
 * ({@code rca.username}, {@code rca.password} of server.properties; else 401), a body that is not
 * empty and matches its {@code Content-MD5} (else 400). Each package is stored as it came (still
 * encrypted) in {@code <uploads>/rca/<time>-<n>.zip}, its {@code X-Client-*} headers beside it in
 * {@code .properties}.
 */
final class RcaUpload extends Collector {

    private static final String[] CLIENT_HEADERS = {"X-Client-Name", "X-Client-Version", "X-Client-User",
        "X-Client-Internal-IP-Address"};

    private final String aAuthorization;

    /**
     * @param pSettings server.properties: {@code uploads}, {@code rca.username}, {@code rca.password}.
     * @param pData the data folder that {@code uploads} is relative to.
     */
    RcaUpload(Properties pSettings, Path pData) {
        super(pData.resolve(pSettings.getProperty("uploads")).resolve("rca"));
        aAuthorization = "Basic " + Base64.getEncoder().encodeToString((pSettings.getProperty("rca.username") + ":"
                + pSettings.getProperty("rca.password")).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    byte[] answer(HttpExchange pExchange) throws HttpError, IOException {
        if (!"POST".equals(pExchange.getRequestMethod())) {
            throw new HttpError(405);
        }
        if (!aAuthorization.equals(pExchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new HttpError(401, "WWW-Authenticate", "Basic realm=\"rca\"");
        }
        byte[] vPackage = pExchange.getRequestBody().readAllBytes();
        if (vPackage.length == 0) {
            throw HttpError.badRequest("EMPTY_PACKAGE");
        }
        try {
            String vMd5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(vPackage));
            if (!vMd5.equals(pExchange.getRequestHeaders().getFirst("Content-MD5"))) {
                throw HttpError.badRequest("CONTENT_MD5_MISMATCH");
            }
        } catch (NoSuchAlgorithmException vException) {
            throw new IllegalStateException(vException);
        }
        Properties vClient = new Properties();
        for (String vHeader : CLIENT_HEADERS) {
            String vValue = pExchange.getRequestHeaders().getFirst(vHeader);
            vClient.setProperty(vHeader, vValue == null ? "" : vValue);
        }
        Path vBase = next("");
        try (OutputStream vOut = Files.newOutputStream(Path.of(vBase + ".properties"))) {
            vClient.store(vOut, "RCA package " + vBase.getFileName() + ".zip");
        }
        Files.write(Path.of(vBase + ".zip"), vPackage);
        return new byte[0];
    }
}
