/*
 * Stand-in for the content-distribution backend (ESS): not the real server, made for this
 * project's tests and local runs.
 */
package com.velnenor.swup.stub.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velnenor.cs.ess.dist.representation.accessinfo.AccessArea;
import com.velnenor.cs.ess.dist.representation.accessinfo.AccessInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessErrorMessage;
import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessRequest;
import com.velnenor.cs.ess.dist.representation.rca.RcaCredentialsRepresentation;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateRequest;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockRequest;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureRequest;
import com.velnenor.cs.ess.dist.representation.securitystate.SecurityStateListRepresentation;
import com.velnenor.cs.ess.dist.representation.serverinfo.ServerInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthorityInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the content-distribution backend (ESS): the HTTP API that the ESS facade calls,
 * on 127.0.0.1, with its data from a folder (see stubs/server/data). Paths are
 * {@code <webservicepath><area>/api/<call>}, the area being "", /public, /noncom or /internal.
 * <p>
 * Credentials are HTTP Basic. A request without them is answered 401 with
 * {@code WWW-Authenticate}, except serverinfo and accessinfo anywhere and, in /public and /noncom
 * (where the alias login turns for a non-commercial phone), the ping and the catalogue (products,
 * security states, services, files) that the default (alias) login reads without credentials.
 * A refused login is 401 with its reason in {@code detailed-error}; /noncom and /internal need
 * that area in the user's account (403 otherwise).
 * <p>
 * Start: {@code StubServer --port 8090 --data stubs/server/data} (port 0 picks a free one).
 */
public final class StubServer {

    private static final Set<String> ANONYMOUS = Set.of("serverinfo", "accessinfo/v1");
    private static final String PUBLIC_ANONYMOUS = "ping|product/v2|securitystates|rca/credentials|(device-service|service|file)/.+";
    private static final Map<String, Set<String>> ALLOWED_REFUSALS = Map.of(
            "users/change_password", Set.of("EXPIRED_PASSWORD", "FORCE_CHANGE"),
            "users/email_verification_request", Set.of("EMAIL_NOT_VERIFIED"));
    private static final Set<String> AREAS = Set.of("", "/public", "/noncom", "/internal");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer aServer;
    private final Properties aSettings = new Properties();
    private final String aWebServicePath;
    private final Catalogue aCatalogue;
    private final Accounts aAccounts;
    private final Secs aSecs;

    private StubServer(Path pData, int pPort) throws Exception {
        try (InputStream vIn = Files.newInputStream(pData.resolve("server.properties"))) {
            aSettings.load(vIn);
        }
        aWebServicePath = aSettings.getProperty("webservicepath");
        aCatalogue = new Catalogue(pData, aSettings);
        aAccounts = new Accounts(pData.resolve("users.txt"), Long.parseLong(aSettings.getProperty("password.validity.days")),
                Long.parseLong(aSettings.getProperty("token.validity.minutes")));
        aSecs = new Secs(pData.resolve(aSettings.getProperty("secs.key")));
        aServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
        aServer.createContext("/", this::handle);
        aServer.createContext(UpdateApplicationFeed.PATH, new UpdateApplicationFeed(pData.resolve("updates")));
        aServer.createContext("/rca", new RcaUpload(aSettings, pData));
        aServer.createContext("/gaus", new GausReports(aSettings, pData));
        aServer.createContext("/emma-logstorage", new LogStorage(Files.createTempDirectory("emma-logstorage")));
        aServer.start();
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param pData the data folder; its files are only read.
     * @param pPort the port, 0 for a free one.
     * @return the running server.
     * @throws Exception if the data cannot be read or the port not bound.
     */
    public static StubServer start(Path pData, int pPort) throws Exception {
        return new StubServer(pData, pPort);
    }

    /**
     * @return the port the server listens on.
     */
    public int getPort() {
        return aServer.getAddress().getPort();
    }

    /**
     * Stops the server at once.
     */
    public void stop() {
        aServer.stop(0);
    }

    /**
     * Runs the server until the process ends.
     *
     * @param pArgs {@code --port <n>} (default 8090) and {@code --data <folder>} (default
     *        stubs/server/data).
     * @throws Exception if it cannot start.
     */
    public static void main(String[] pArgs) throws Exception {
        int vPort = 8090;
        Path vData = Path.of("stubs/server/data");
        for (int i = 0; i + 1 < pArgs.length; i += 2) {
            if ("--port".equals(pArgs[i])) {
                vPort = Integer.parseInt(pArgs[i + 1]);
            } else if ("--data".equals(pArgs[i])) {
                vData = Path.of(pArgs[i + 1]);
            }
        }
        StubServer vServer = start(vData, vPort);
        System.out.println("ESS stand-in on http://127.0.0.1:" + vServer.getPort() + vServer.aWebServicePath
                + " with data " + vData.toAbsolutePath());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange pExchange) throws IOException {
        int vStatus;
        byte[] vBody = new byte[0];
        try {
            vBody = answer(pExchange);
            vStatus = vBody == null ? 304 : 200;
        } catch (HttpError vError) {
            vStatus = vError.getStatus();
            for (int i = 0; i < vError.getHeaders().length; i += 2) {
                pExchange.getResponseHeaders().add(vError.getHeaders()[i], vError.getHeaders()[i + 1]);
            }
        } catch (Exception vException) {
            vException.printStackTrace();
            vStatus = 500;
        }
        System.out.println(pExchange.getRequestMethod() + " " + pExchange.getRequestURI().getPath() + " " + vStatus);
        boolean vEmpty = vBody == null || vBody.length == 0;
        pExchange.sendResponseHeaders(vStatus, vEmpty ? -1 : vBody.length);
        if (!vEmpty) {
            pExchange.getResponseBody().write(vBody);
        }
        pExchange.close();
    }

    /** The body of a 200 answer, or null for 304. */
    private byte[] answer(HttpExchange pExchange) throws Exception {
        String vPath = pExchange.getRequestURI().getPath();
        int vApi = vPath.indexOf("/api/");
        if (!vPath.startsWith(aWebServicePath) || vApi < aWebServicePath.length()
                || !AREAS.contains(vPath.substring(aWebServicePath.length(), vApi))) {
            throw new HttpError(404);
        }
        String vArea = vPath.substring(aWebServicePath.length(), vApi);
        String vCall = vPath.substring(vApi + 5);
        Accounts.User vUser = authenticate(pExchange, vArea, vCall);
        if (vUser != null) {
            pExchange.getResponseHeaders().add("Password-Expires-In", String.valueOf(vUser.getPasswordExpiresIn()));
            if (vUser.getEmailExpiresIn() != null) {
                pExchange.getResponseHeaders().add("email-verification-expires-in", String.valueOf(vUser.getEmailExpiresIn()));
            }
        }
        String vHost = pExchange.getRequestHeaders().getFirst("Host");
        String vBase = "http://" + (vHost != null ? vHost : "127.0.0.1:" + getPort()) + vPath.substring(0, vApi + 5);
        Map<String, String> vQuery = parameters(pExchange.getRequestURI().getRawQuery());
        boolean vPost = "POST".equals(pExchange.getRequestMethod());
        if (vPost != (vCall.startsWith("users/") || vCall.startsWith("secs/") || vCall.equals("elevatedaccess/validate"))) {
            throw new HttpError(405);
        }
        String[] vParts = vCall.split("/");
        switch (vCall) {
        case "ping":
            return new byte[0];
        case "serverinfo":
            return Xml.write(new ServerInfoRepresentation(aSettings.getProperty("environment.name"),
                    aSettings.getProperty("environment.class")));
        case "accessinfo/v1":
            return Xml.write(new AccessInfoRepresentation(vUser == null ? List.of(AccessArea.PUBLIC) : vUser.getAreas(), null));
        case "getauthority":
            return Xml.write(new UserAuthorityInfo(vUser.getAuthorities()));
        case "product/v2":
            return ifModified(pExchange, aCatalogue.getProductsFile(), () -> Xml.write(aCatalogue.products()));
        case "securitystates":
            return ifModified(pExchange, aCatalogue.getSecurityStatesFile(), () -> Xml.write(Xml.read(
                    Files.readAllBytes(aCatalogue.getSecurityStatesFile()), SecurityStateListRepresentation.class)));
        case "device-service/match/v2":
            return Xml.write(aCatalogue.match(vQuery, vBase));
        case "device-service/predownload":
            return Xml.write(aCatalogue.predownload(vQuery, vBase));
        case "device-service/search":
            return Xml.write(aCatalogue.search(vQuery, vBase));
        case "users/change_password":
            aAccounts.changePassword(vUser, parameters(new String(pExchange.getRequestBody().readAllBytes(),
                    StandardCharsets.US_ASCII)).get("password"));
            return new byte[0];
        case "users/email_verification_request":
            return aAccounts.requestEmailVerification(vUser).getBytes(StandardCharsets.UTF_8);
        case "elevatedaccess/accesstoken":
            return accessToken(vUser, vQuery);
        case "elevatedaccess/validate":
            ElevatedAccessRequest vRequest = json(pExchange, ElevatedAccessRequest.class);
            aAccounts.checkToken(vUser, vRequest.getAccessToken(), vRequest.getClientInstallId());
            return new byte[0];
        case "secs/simlocksignature":
            SimlockSignatureRequest vSimlock = json(pExchange, SimlockSignatureRequest.class);
            aAccounts.checkToken(vUser, vSimlock.getAccessToken(), vSimlock.getClientInstallId());
            return JSON.writeValueAsBytes(aSecs.simlock(vSimlock));
        case "secs/sakeauthenticate":
            SakeAuthenticateRequest vSake = json(pExchange, SakeAuthenticateRequest.class);
            aAccounts.checkToken(vUser, vSake.getAccessToken(), vSake.getClientInstallId());
            return JSON.writeValueAsBytes(aSecs.sake(vSake));
        case "secs/signedremoteunlock":
            SignedRemoteUnlockRequest vUnlock = json(pExchange, SignedRemoteUnlockRequest.class);
            aAccounts.checkToken(vUser, vUnlock.getAccessToken(), vUnlock.getClientInstallId());
            return JSON.writeValueAsBytes(aSecs.unlock(vUnlock));
        case "rca/credentials":
            return JSON.writeValueAsBytes(new RcaCredentialsRepresentation(aSettings.getProperty("rca.username"),
                    aSettings.getProperty("rca.password")));
        default:
            if (vCall.matches("service/(software|product)/[^/]+")) {
                boolean vSoftware = "software".equals(vParts[1]);
                Object vService = aCatalogue.service(vSoftware ? SoftwareDeviceServiceRepresentation.class
                        : ProductDeviceServiceRepresentation.class, vParts[2], vBase);
                if (vSoftware && aCatalogue.isObsolete(vParts[2])) {
                    pExchange.getResponseHeaders().add("Obsolete", "true");
                }
                return Xml.write(vService);
            } else if (vCall.matches("service/track/[^/]+")) {
                return Xml.write(aCatalogue.track(vParts[2], vBase));
            } else if (vCall.matches("file/[^/]+/chunks")) {
                return Xml.write(aCatalogue.chunkList(vParts[1], vBase));
            } else if (vCall.matches("file/[^/]+/chunk/\\d{1,9}")) {
                pExchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                return aCatalogue.chunk(vParts[1], Integer.parseInt(vParts[3]));
            }
            throw new HttpError(404);
        }
    }

    /**
     * The user of a request with Basic credentials; null for one without them where that is
     * allowed.
     */
    private Accounts.User authenticate(HttpExchange pExchange, String pArea, String pCall) throws HttpError {
        String vAuthorization = pExchange.getRequestHeaders().getFirst("Authorization");
        if (vAuthorization == null || !vAuthorization.startsWith("Basic ")) {
            if (ANONYMOUS.contains(pCall) || (pArea.matches("/public|/noncom") && pCall.matches(PUBLIC_ANONYMOUS))) {
                return null;
            }
            throw HttpError.unauthorized(null);
        }
        String vCredentials;
        try {
            vCredentials = new String(Base64.getDecoder().decode(vAuthorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException vException) {
            throw HttpError.unauthorized("INVALID_CREDENTIALS");
        }
        int vColon = vCredentials.indexOf(':');
        Accounts.User vUser = aAccounts.login(vColon < 0 ? vCredentials : vCredentials.substring(0, vColon),
                vColon < 0 ? "" : vCredentials.substring(vColon + 1), ALLOWED_REFUSALS.getOrDefault(pCall, Set.of()));
        if (!pArea.isEmpty() && !vUser.getAreas().contains(AccessArea.valueOf(pArea.substring(1).toUpperCase()))) {
            throw new HttpError(403);
        }
        return vUser;
    }

    /** A body read from a data file, or null (304) if it has not changed since If-Modified-Since. */
    private static byte[] ifModified(HttpExchange pExchange, Path pFile, Body pBody) throws Exception {
        Instant vModified = Files.getLastModifiedTime(pFile).toInstant().truncatedTo(ChronoUnit.SECONDS);
        pExchange.getResponseHeaders().add("Last-Modified",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(vModified.atZone(ZoneOffset.UTC)));
        String vSince = pExchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (vSince != null && !vSince.isBlank()) {
            try {
                if (!vModified.isAfter(ZonedDateTime.parse(vSince, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant())) {
                    return null;
                }
            } catch (DateTimeParseException vException) {
                // A date that cannot be read is ignored, as HTTP asks.
            }
        }
        return pBody.get();
    }

    private byte[] accessToken(Accounts.User pUser, Map<String, String> pQuery) throws Exception {
        Map<String, String> vAnswer = new LinkedHashMap<>();
        vAnswer.put("responseCode", ElevatedAccessErrorMessage.SUCCESS.name());
        vAnswer.put("accessToken", aAccounts.issueToken(pUser, pQuery.get("otp"), pQuery.get("clientInstallId")));
        return JSON.writeValueAsBytes(vAnswer);
    }

    private static <T> T json(HttpExchange pExchange, Class<T> pType) throws HttpError {
        try {
            return JSON.readValue(pExchange.getRequestBody(), pType);
        } catch (IOException vException) {
            throw HttpError.badRequest("MALFORMED_REQUEST");
        }
    }

    private static Map<String, String> parameters(String pEncoded) {
        Map<String, String> vParameters = new HashMap<>();
        if (pEncoded != null && !pEncoded.isEmpty()) {
            for (String vPair : pEncoded.split("&")) {
                int vEquals = vPair.indexOf('=');
                if (vEquals > 0) {
                    vParameters.put(URLDecoder.decode(vPair.substring(0, vEquals), StandardCharsets.UTF_8),
                            URLDecoder.decode(vPair.substring(vEquals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return vParameters;
    }

    /** Makes a body. */
    private interface Body {
        byte[] get() throws Exception;
    }
}
