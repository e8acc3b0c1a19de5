/*
 * Tests MAProxyService, which changes the JVM-wide ProxySelector and proxy login handling, using
 * dynamic-proxy fakes for the preference service and the preference node. Both fakes share one
 * map, so whatever the service writes can be read back by a later service or asserted directly.
 * Each test builds a service and configures it with resolvers, then checks what the default
 * selector returns, what was stored, or which credentials are cached. The AfterEach hook puts back
 * the JVM selector and clears the default Authenticator, because the service changes both global
 * settings.
 */
package com.velnenor.swup.network.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.swup.network.proxy.ProxyService.ProxyConfigType;
import com.velnenor.swup.network.proxy.pac.BasicPacScriptEvaluator;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

class MAProxyServiceTest {

    /**
     * JUnit makes a new instance for each test method, so this captures the JVM selector before
     * that test configures any service.
     */
    private final ProxySelector aJvmSelector = ProxySelector.getDefault();
    /** Serves as both the preference service and the "proxy" node. */
    private final Map<String, String> aStore = new HashMap<>();

    @AfterEach
    void restore() {
        ProxySelector.setDefault(aJvmSelector);
        Authenticator.setDefault(null);
    }

    /**
     * Returns a service whose configure has not run yet; setProxyConfig on such a service throws
     * IllegalStateException.
     */
    private MAProxyService newService() {
        ClassLoader vLoader = getClass().getClassLoader();
        // a[1] is the key and a[2] the default. A missing key returns the default; otherwise the
        // stored text is converted to the return type: a String for getString, an Integer for int
        // methods, and a Boolean for the rest. For example, "3128" stored under "http.proxy.port"
        // comes back as 3128.
        IPreferencesService vPrefs = (IPreferencesService) java.lang.reflect.Proxy.newProxyInstance(vLoader,
                new Class<?>[] { IPreferencesService.class }, (p, m, a) -> {
                    String vValue = aStore.get((String) a[1]);
                    return vValue == null ? a[2] : m.getName().equals("getString") ? vValue
                            : m.getReturnType() == int.class ? Integer.valueOf(vValue) : Boolean.valueOf(vValue);
                });
        // A put call stores String.valueOf of its value under the key, and every other call
        // removes the key a[0] from the map.
        Preferences vNode = (Preferences) java.lang.reflect.Proxy.newProxyInstance(vLoader,
                new Class<?>[] { Preferences.class }, (p, m, a) -> m.getName().startsWith("put")
                        ? aStore.put((String) a[0], String.valueOf(a[1])) : aStore.remove(a[0]));
        return new MAProxyService(new MAProxyResolverFinder(), vPrefs, vNode);
    }

    /**
     * configure must run before setProxyConfig; pResolvers may be empty.
     */
    private MAProxyService createService(ProxyResolver... pResolvers) {
        MAProxyService vService = newService();
        vService.configure(pResolvers);
        return vService;
    }

    /**
     * Uses whatever selector the service installed as the default, not a selector held by the
     * service.
     */
    private static Proxy first(String pUri) {
        return ProxySelector.getDefault().select(URI.create(pUri)).get(0);
    }

    @Test
    void autoConfigUsesPacResolver() {
        // The resolver reports itself configured with priority 1 and always evaluates a script
        // that returns the proxy and then DIRECT. With nothing stored, the test expects the
        // selector to follow this resolver.
        createService(new ProxyResolver() {
            public String getName() { return "pac"; }
            public List<Proxy> resolveProxy(URL pUrl) {
                return new BasicPacScriptEvaluator().findProxyFor(pUrl,
                        "function FindProxyForURL(url, host) { return 'PROXY 127.0.0.1:3128; DIRECT'; }");
            }
            public void loadConfiguration() { }
            public boolean isConfigured() { return true; }
            public String getConfigurationDescription() { return "test PAC"; }
            public int getPriority() { return 1; }
        });
        // PAC results carry unresolved addresses, and Proxy equality compares them, so the
        // expected value must use createUnresolved.
        assertEquals(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", 3128)),
                first("https://repair.example/"));
        // The script would return the proxy for any host, yet localhost gets NO_PROXY alone.
        assertEquals(List.of(Proxy.NO_PROXY), ProxySelector.getDefault().select(URI.create("http://localhost/")));
        // A name with an underscore, which URI parses without a host.
        assertEquals(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", 3128)),
                first("http://repair_box/"));
    }

    @Test
    void manualAndDirectConfig() {
        MAProxyService vService = createService();
        // In manual mode the expected address is a resolved InetSocketAddress, unlike the PAC
        // case, and even the underscore host goes through the proxy.
        vService.setProxyConfig(new ProxyConfig.Builder(ProxyConfigType.CONFIG_MANUAL).host("127.0.0.1").port(3128).build());
        assertEquals(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128)), first("http://repair.example/"));
        assertEquals(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128)), first("http://repair_box/"));
        // Map equality shows setProxyConfig stores exactly these four keys and nothing else.
        assertEquals(Map.of("http.proxy.enabled", "true", "http.proxy.config", "CONFIG_MANUAL",
                "http.proxy.server", "127.0.0.1", "http.proxy.port", "3128"), aStore);

        // DIRECT gives NO_PROXY and rewrites the enabled flag as "false".
        vService.setProxyConfig(ProxyConfig.DIRECT);
        assertEquals(Proxy.NO_PROXY, first("https://repair.example/"));
        assertEquals("false", aStore.get("http.proxy.enabled"));
    }

    @Test
    void storedSettingsAreRestoredOnConfigure() {
        // configure restores the stored settings. A server value gives CONFIG_MANUAL, an empty
        // server gives CONFIG_AUTO, and enabled "false" gives CONFIG_DIRECT even though the other
        // keys are still set.
        aStore.putAll(Map.of("http.proxy.config", "CONFIG_MANUAL", "http.proxy.server", "127.0.0.1", "http.proxy.port", "3128"));
        assertEquals(ProxyConfigType.CONFIG_MANUAL, createService().getCurrentConfig());
        aStore.put("http.proxy.server", "");
        assertEquals(ProxyConfigType.CONFIG_AUTO, createService().getCurrentConfig());
        aStore.put("http.proxy.enabled", "false");
        assertEquals(ProxyConfigType.CONFIG_DIRECT, createService().getCurrentConfig());
        // newService skips configure, which is what makes this call throw.
        assertThrows(IllegalStateException.class, () -> newService().setProxyConfig(ProxyConfig.DIRECT));
    }

    @Test
    void proxyLoginAsksUserAndCachesCredentials() throws Exception {
        HttpServer vProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The fake proxy sends a Basic challenge with every answer, and answers 200 only when the
        // Proxy-Authorization header equals the fixed expected value, otherwise 407.
        vProxy.createContext("/", pEx -> {
            boolean vOk = "Basic dTpw".equals(pEx.getRequestHeaders().getFirst("Proxy-Authorization"));
            pEx.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
            pEx.sendResponseHeaders(vOk ? 200 : 407, -1);
            pEx.close();
        });
        vProxy.start();
        try {
            int vPort = vProxy.getAddress().getPort();
            MAProxyService vService = createService();
            // After the 407, the service must get login data from this provider for the retry to
            // succeed.
            vService.setProxyLoginDataProvider(() -> new SimpleProxyLoginData("u", "p"));
            // The example host is never contacted; the request goes only to the local proxy.
            HttpURLConnection vConnection = (HttpURLConnection) new URL("http://repair.example/")
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", vPort)));
            assertEquals(200, vConnection.getResponseCode());
            // With the provider removed, the blocking lookup still returns "u", so credentials
            // from the successful login stay cached by host, port and scheme.
            vService.setProxyLoginDataProvider(null);
            assertEquals("u", vService.getProxyCredentialsBlocking("127.0.0.1", vPort, "http").getUserName());
            // A reported login failure drops the cached entry, and the non-blocking lookup then
            // returns null.
            vService.proxyLoginFailed("127.0.0.1", vPort, "http");
            assertNull(vService.getProxyCredentialsNonBlocking("127.0.0.1", vPort, "http"));
        } finally {
            vProxy.stop(0);
        }
    }
}
