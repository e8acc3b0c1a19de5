/*
 * Runs the URL helpers and InternetConnectionTester against a local HTTP server on a free port.
 * One test builds a GET URL and fetches its body through SimpleUrlCaller. It then probes several
 * paths with the tester, while a stub ProxyCredentialsProvider records the callbacks it gets so
 * their order can be checked at the end. The server is stopped in a finally block, so a failed
 * assertion does not leave the port bound.
 */
package com.velnenor.swup.network.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.swup.network.GetUrlBuilder;
import com.velnenor.swup.network.SimpleUrlCaller;
import com.velnenor.swup.network.URLConnectionProvider;
import com.velnenor.swup.network.httpclient.api.ProxyCredentials;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Against a local server that answers "é" plus the query, 404 for /missing and nothing for /empty. */
class ConnectionTest {

    @Test
    void callsUrlsAndTestsConnections() throws Exception {
        // Port 0 lets the operating system pick a free port, and backlog 0 means the system
        // default.
        HttpServer vServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vServer.createContext("/", pEx -> {
            String vPath = pEx.getRequestURI().getPath();
            // The raw query is used so the body shows the query exactly as GetUrlBuilder encoded
            // it; with no query the body reads "é null".
            byte[] vBody = ("é " + pEx.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            vBody = vPath.equals("/empty") ? new byte[0] : vBody;
            // For HttpServer a length of -1 means no body, while 0 would mean a chunked body of
            // unknown length.
            pEx.sendResponseHeaders(vPath.equals("/missing") ? 404 : 200, vBody.length == 0 ? -1 : vBody.length);
            pEx.getResponseBody().write(vBody);
            pEx.close();
        });
        vServer.start();
        List<String> vReports = new ArrayList<>();
        // The stub never offers credentials and only records login failures as "host:scheme" and
        // each clear call as "clear".
        ProxyCredentialsProvider vProvider = new ProxyCredentialsProvider() {
            public ProxyCredentials getProxyCredentialsNonBlocking(String pHost, int pPort, String pScheme) { return null; }
            public void proxyLoginSucceed(ProxyCredentials pCredentials) { }
            public void proxyLoginFailed(String pHost, int pPort, String pScheme) { vReports.add(pHost + ":" + pScheme); }
            public void clearAllProxyCredentials() { vReports.add("clear"); }
        };
        try {
            int vPort = vServer.getAddress().getPort();
            String vBase = "http://127.0.0.1:" + vPort;
            GetUrlBuilder vBuilder = new GetUrlBuilder(vBase + "/q");
            vBuilder.addParameter("a", "x y&z");
            // The asserted body shows the null parameter is dropped and that the space and
            // ampersand in "x y&z" are encoded as "x+y%26z".
            vBuilder.addParameter("skipped", null);
            vBuilder.addParameter("b", "1");
            assertEquals("é a=x+y%26z&b=1", new SimpleUrlCaller(2000)
                    .callUrlAndReturnString(vBuilder.build(), URLConnectionProvider.getInstance()));

            InternetConnectionTester vTester = new InternetConnectionTester(2000, vProvider);
            // The pattern is matched against the body, which contains "online" only when it is the
            // query, so the call on /check without a query gives false.
            assertTrue(vTester.testConnection(new URL(vBase + "/check?online"), Pattern.compile("online")));
            assertFalse(vTester.testConnection(new URL(vBase + "/check"), Pattern.compile("online")));
            // /empty answers 200 with no body, and the tester still reports false.
            assertFalse(vTester.testConnection(new URL(vBase + "/empty")));
            // So far no call has reached the credentials provider.
            assertTrue(vReports.isEmpty());
            assertFalse(vTester.testConnection(new URL(vBase + "/missing")));
            // The request for the example host goes through the local server acting as an HTTP
            // proxy, and the server answers 404 for /missing; the result is false even though "."
            // matches any body.
            assertFalse(vTester.testConnection(new URL("http://repair.example/missing"), Pattern.compile("."),
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", vPort))));
            // The 404 call and the proxied call together must leave exactly one clear and then one
            // login failure for localhost over http.
            assertEquals(List.of("clear", "localhost:http"), vReports);
            // With no provider at all, a 404 must still give false.
            assertFalse(new InternetConnectionTester(2000, null).testConnection(new URL(vBase + "/missing")));
        } finally {
            // stop(0) does not wait for open exchanges to finish.
            vServer.stop(0);
        }
    }
}
