/*
 * Runs clients from CommunicationClientFactory against a JDK HttpServer on the loopback address,
 * and drives EmmaProxyAuthenticationStrategy directly with a recording ProxyCredentialsProvider.
 * The server test covers basic authentication, the user agent and relative against absolute
 * request URIs. The validation test covers host and port checks, and the proxy test covers when
 * the provider is asked and when stored credentials are dropped.
 */
package com.velnenor.swup.network.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;
import com.velnenor.swup.network.httpclient.api.ProxyCredentials;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;

class CommunicationClientTest {

    /** A configuration for host/port with the given credentials; everything else plain. */
    private static CommunicationConfiguration config(String pHost, int pPort, String pUser, String pPassword) {
        // Only the abstract methods are implemented, so the interface defaults apply: no silent
        // proxy authentication, no local token expiry, no path and no server error wait.
        return new CommunicationConfiguration() {
            public String getUserAgent() { return "Test/1.0"; }
            public String getUsername() { return pUser; }
            public String getPassword() { return pPassword; }
            public String getHost() { return pHost; }
            public int getPort() { return pPort; }
            public String getScheme() { return "http"; }
            public int getConnectionTimeout() { return 2000; }
            public int getSocketTimeout() { return 2000; }
            public boolean isCertificatePinningUsed() { return false; }
            public int getMaxNbrConnections() { return 2; }
        };
    }

    @Test
    void basicAuthenticationAgainstLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the started server.
        HttpServer vServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vServer.createContext("/", pEx -> {
            // Only one exact Authorization value counts as valid; any other value, or none, gets
            // 401. The challenge header is sent on every answer, and the body echoes the
            // User-Agent and the request URI so the test can check both.
            boolean vOk = "Basic dXNlcjpzZWNyZXQ=".equals(pEx.getRequestHeaders().getFirst("Authorization"));
            byte[] vBody = (pEx.getRequestHeaders().getFirst("User-Agent") + " " + pEx.getRequestURI())
                    .getBytes(StandardCharsets.UTF_8);
            pEx.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ess\"");
            pEx.sendResponseHeaders(vOk ? 200 : 401, vBody.length);
            pEx.getResponseBody().write(vBody);
            pEx.close();
        });
        vServer.start();
        int vPort = vServer.getAddress().getPort();
        CommunicationClientFactory vFactory = CommunicationClientFactory.getInstance();
        // The three clients differ only in the password; an empty password means no authentication
        // at all.
        CommunicationClient vClient = vFactory.createCommunicationClient(config("127.0.0.1", vPort, "user", "secret"));
        CommunicationClient vWrong = vFactory.createCommunicationClient(config("127.0.0.1", vPort, "user", "wrong"));
        CommunicationClient vNone = vFactory.createCommunicationClient(config("127.0.0.1", vPort, "user", ""));
        // The relative path goes to the configured host unchanged, and the configured user agent
        // is sent, giving "Test/1.0 /ess/ping".
        try (ClassicHttpResponse vResponse = vClient.execute(new HttpGet("/ess/ping"))) {
            assertEquals(200, vResponse.getCode());
            assertEquals("Test/1.0 /ess/ping", EntityUtils.toString(vResponse.getEntity()));
        }
        try (ClassicHttpResponse vResponse = vClient.executeUri(new HttpGet("http://127.0.0.1:" + vPort + "/x"))) {
            assertEquals(200, vResponse.getCode());
        }
        // A wrong password and no credentials both end in 401. Both responses are closed before
        // the finally block shuts the clients and the server down.
        try (ClassicHttpResponse vResponse = vWrong.executeChangePassword(new HttpGet("/a"));
                ClassicHttpResponse vAnonymous = vNone.execute(new HttpGet("/a"))) {
            assertEquals(401, vResponse.getCode());
            assertEquals(401, vAnonymous.getCode());
        } finally {
            vClient.shutdown();
            vWrong.shutdown();
            vNone.shutdown();
            vServer.stop(0);
        }
        // The host is still reported after shutdown, built from the configured scheme, host and
        // port.
        assertEquals(new HttpHost("http", "127.0.0.1", vPort), vClient.getHttpHost());
    }

    @Test
    void invalidHostOrPortIsRejected() {
        CommunicationClientFactory vFactory = CommunicationClientFactory.getInstance();
        // An empty host and a negative port are rejected. Port 0 is accepted and gives an HttpHost
        // built from the host name alone.
        assertThrows(IllegalArgumentException.class, () -> vFactory.createCommunicationClient(config("", 80, null, null)));
        assertThrows(IllegalArgumentException.class, () -> vFactory.createCommunicationClient(config("h", -1, null, null)));
        CommunicationClient vDefaultPort = vFactory.createCommunicationClient(config("h.example", 0, null, null));
        assertEquals(new HttpHost("h.example"), vDefaultPort.getHttpHost());
        vDefaultPort.shutdown();
    }

    @Test
    @SuppressWarnings("deprecation")
    void proxyStrategyAsksProviderOnlyOn407() {
        // Holds each provider callback in order; the last assertion checks the whole sequence.
        List<String> vCalls = new ArrayList<>();
        HttpHost vProxy = new HttpHost("http", "127.0.0.1", 3128);
        ProxyCredentials vCredentials = new DefaultProxyCredentials(new DefaultProxyHost("127.0.0.1", 3128, "http"), "u", "p");
        ProxyCredentialsProvider vProvider = new ProxyCredentialsProvider() {
            public ProxyCredentials getProxyCredentialsNonBlocking(String pHost, int pPort, String pScheme) {
                vCalls.add("silent");
                return vCredentials;
            }
            public ProxyCredentials getProxyCredentialsBlocking(String pHost, int pPort, String pScheme) {
                vCalls.add("ask " + pHost + ":" + pPort);
                return vCredentials;
            }
            public void proxyLoginSucceed(ProxyCredentials pCredentials) { vCalls.add("ok " + pCredentials.getUserName()); }
            public void proxyLoginFailed(String pHost, int pPort, String pScheme) { vCalls.add("failed"); }
            public void clearAllProxyCredentials() { }
        };
        BasicCredentialsProvider vStore = new BasicCredentialsProvider();
        HttpClientContext vContext = HttpClientContext.create();
        // With false, the strategy asks the provider in blocking mode; with true, it asks the
        // non-blocking way, which is recorded as "silent".
        EmmaProxyAuthenticationStrategy vStrategy = new EmmaProxyAuthenticationStrategy(vProvider, vStore, false);

        // A 401 is not a proxy challenge, so nothing is asked and nothing is stored.
        assertEquals(false, vStrategy.isAuthenticationRequested(vProxy, new BasicHttpResponse(401), vContext));
        // The first 407 asks the provider with the proxy's host and port, and puts the answer in
        // the store under the proxy's scope.
        assertEquals(true, vStrategy.isAuthenticationRequested(vProxy, new BasicHttpResponse(407), vContext));
        assertEquals("u", vStore.getCredentials(new AuthScope(vProxy), vContext).getUserPrincipal().getName());
        // A second 407 adds no entry to vCalls.
        vStrategy.isAuthenticationRequested(vProxy, new BasicHttpResponse(407), vContext);
        vStrategy.authSucceeded(vProxy, new BasicScheme(), vContext);
        // Success reports "ok u"; failure reports "failed" and removes the stored credentials.
        vStrategy.authFailed(vProxy, new BasicScheme(), vContext);
        assertNull(vStore.getCredentials(new AuthScope(vProxy), vContext));
        new EmmaProxyAuthenticationStrategy(vProvider, vStore, true).isAuthenticationRequested(vProxy,
                new BasicHttpResponse(407), vContext);
        // The fresh non-blocking strategy records "silent" on 407, but its authFailed adds no
        // entry.
        new EmmaProxyAuthenticationStrategy(vProvider, vStore, true).authFailed(vProxy, new BasicScheme(), vContext);
        assertEquals(List.of("ask 127.0.0.1:3128", "ok u", "failed", "silent"), vCalls);
    }
}
