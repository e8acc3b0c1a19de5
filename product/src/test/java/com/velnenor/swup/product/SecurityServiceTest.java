/*
 * Checks the security service's X509 trust manager by serving HTTPS on a loopback port with one of
 * two PKCS12 server key stores and seeing whether the handshake succeeds. The test sets the JVM
 * trust store, obtains the trust manager through reflective calls, and hands it to get. get starts
 * a one-request HttpsServer, connects with a client SSLContext built on that manager and returns
 * the HTTP status. Before pinning, both key stores are accepted; after enablePinning, and for a
 * manager built from an explicit key file list, only tls-pinned.p12 passes.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * com.velnenor.swup.ma.client.security.service's trust manager against a TLS server on 127.0.0.1 whose chain the platform trusts (the test
 * CA of stubs/keys is made the trust store).
 */
class SecurityServiceTest extends Equinox {

    private static final String KEYS = "../stubs/keys/";

    @Test
    void pinningAcceptsTheShippedKeyAndRefusesAnotherOnceOn() throws Exception {
        // Points the platform trust store at the test CA, so both server chains pass the ordinary
        // chain check and only pinning can tell them apart.
        System.setProperty("javax.net.ssl.trustStore", KEYS + "tls-ca.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Object vSecurityService = service("com.velnenor.cs.ma.client.api.SecurityService");
        // The cast to Object makes null a single argument in place of the key list, rather than a
        // null varargs array.
        X509TrustManager vTrustManager = (X509TrustManager) call(vSecurityService, "getX509TrustManager", (Object) null);

        // With pinning still off, a server whose key is not the pinned one is accepted, because
        // its chain is trusted.
        assertEquals(200, get("tls-other.p12", vTrustManager));
        // Pinning is switched on after the manager was obtained; the assertions that follow expect
        // that same manager to follow the switch.
        call(vSecurityService, "enablePinning");
        assertEquals(200, get("tls-pinned.p12", vTrustManager));
        assertThrows(SSLHandshakeException.class, () -> get("tls-other.p12", vTrustManager));

        // A manager built from a list holding the shipped public key file pins that key as well.
        X509TrustManager vOverridden = (X509TrustManager) call(vSecurityService, "getX509TrustManager",
                List.of("../com.velnenor.swup.ma.client.security.service/src/main/resources/keys/ess-cdn-public-1.key"));
        assertEquals(200, get("tls-pinned.p12", vOverridden));
        assertThrows(SSLHandshakeException.class, () -> get("tls-other.p12", vOverridden));
    }

    /**
     * Serves one HTTPS request with the given server keys and returns the status the client saw
     * through the given trust manager. A refused handshake surfaces from getResponseCode as
     * SSLHandshakeException.
     */
    private static int get(String pServerKeys, X509TrustManager pTrustManager) throws Exception {
        KeyStore vKeys = KeyStore.getInstance("PKCS12");
        try (InputStream vIn = new FileInputStream(KEYS + pServerKeys)) {
            vKeys.load(vIn, "changeit".toCharArray());
        }
        KeyManagerFactory vKeyManagers = KeyManagerFactory.getInstance("SunX509");
        vKeyManagers.init(vKeys, "changeit".toCharArray());
        SSLContext vServerContext = SSLContext.getInstance("TLSv1.2");
        vServerContext.init(vKeyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which is read back below for the URL.
        HttpsServer vServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vServer.setHttpsConfigurator(new HttpsConfigurator(vServerContext));
        // Every path answers 200 with no body, where -1 means no response body.
        vServer.createContext("/", pExchange -> {
            pExchange.sendResponseHeaders(200, -1);
            pExchange.close();
        });
        vServer.start();
        try {
            SSLContext vClientContext = SSLContext.getInstance("TLSv1.2");
            // The client trusts only through the manager under test, not through the default trust
            // store.
            vClientContext.init(null, new TrustManager[] {pTrustManager}, null);
            HttpsURLConnection vConnection = (HttpsURLConnection) new URL(
                    "https://127.0.0.1:" + vServer.getAddress().getPort() + "/").openConnection();
            vConnection.setSSLSocketFactory(vClientContext.getSocketFactory());
            return vConnection.getResponseCode();
        } finally {
            // Stopping at once in finally frees the port even when the handshake throws.
            vServer.stop(0);
        }
    }
}
