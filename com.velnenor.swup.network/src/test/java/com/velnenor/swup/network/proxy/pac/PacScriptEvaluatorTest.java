/*
 * Tests PAC evaluation: a script read from a file URL or given as text, the PAC host and network
 * functions, the parsing of FindProxyForURL result strings, and broken scripts that must give an
 * empty list rather than throw. The shared script and expected proxy are reused across the tests.
 */
package com.velnenor.swup.network.proxy.pac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacScriptEvaluatorTest {

    /**
     * Plain host names and hosts ending in ".local" go direct; every other host gets the proxy,
     * with DIRECT as the fallback.
     */
    static final String PAC = "function FindProxyForURL(url, host) {\n"
            + "  if (isPlainHostName(host) || shExpMatch(host, '*.local')) return 'DIRECT';\n"
            + "  return 'PROXY 127.0.0.1:3128; DIRECT';\n}";

    /**
     * The evaluator returns unresolved addresses, and Proxy equality compares addresses, so the
     * expected proxy must be unresolved too.
     */
    static final Proxy PAC_PROXY =
            new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", 3128));

    @Test
    void pacFileIsEvaluatedToProxies(@TempDir Path pDir) throws Exception {
        Path vPac = Files.writeString(pDir.resolve("proxy.pac"), PAC);
        // The caching wrapper is tested through both overloads: the script URL and the script
        // text.
        PacScriptEvaluator vEvaluator = new CachingPacScriptEvaluator(new BasicPacScriptEvaluator());

        assertEquals(List.of(PAC_PROXY, Proxy.NO_PROXY),
                vEvaluator.findProxyFor(new URL("http://repair.example/a"), vPac.toUri().toURL()));
        // "box.local" matches '*.local', so DIRECT is the only result.
        assertEquals(List.of(Proxy.NO_PROXY), vEvaluator.findProxyFor(new URL("http://box.local/"), PAC));
    }

    @Test
    void scriptsMatchHostsAndNetworksAsPacDefinesIt() throws Exception {
        String vPac = "function FindProxyForURL(url, host) {\n"
                + "  if (localHostOrDomainIs(host, 'www.repair.example')) return 'DIRECT';\n"
                + "  if (shExpMatch(host, '*.*.*.*') && isInNetEx(host, '0.0.0.0/0')) return 'SOCKS 127.0.0.1:1080';\n"
                + "  return 'PROXY 127.0.0.1:3128';\n}";
        BasicPacScriptEvaluator vEvaluator = new BasicPacScriptEvaluator();
        assertEquals(List.of(Proxy.NO_PROXY), vEvaluator.findProxyFor(new URL("http://www/"), vPac));
        assertEquals(List.of(PAC_PROXY), vEvaluator.findProxyFor(new URL("http://ww/"), vPac));
        assertEquals(List.of(new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("127.0.0.1", 1080))),
                vEvaluator.findProxyFor(new URL("http://200.1.2.3/"), vPac));
    }

    @Test
    void resultParsing() {
        // Keywords are case-insensitive, spaces after ';' are allowed, PROXY without a port
        // defaults to 80, and both the empty item and the bare PROXY are skipped.
        assertEquals(List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("a.example", 8080)),
                new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("s.example", 1080)),
                new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("p.example", 80)),
                Proxy.NO_PROXY),
                BasicPacScriptEvaluator.parseFindProxyResult(
                        "proxy a.example:8080;SOCKS s.example:1080; PROXY p.example; direct;; PROXY"));
    }

    @Test
    void brokenScriptsGiveNoProxies() throws Exception {
        URL vUrl = new URL("http://repair.example/");
        BasicPacScriptEvaluator vEvaluator = new BasicPacScriptEvaluator();
        // Each case gives an empty list: no FindProxyForURL function, a port that is not a number,
        // and a script URL that cannot be read.
        assertTrue(vEvaluator.findProxyFor(vUrl, "function other() { return 'DIRECT'; }").isEmpty());
        assertTrue(vEvaluator.findProxyFor(vUrl,
                "function FindProxyForURL(u, h) { return 'PROXY a.example:x'; }").isEmpty());
        assertTrue(vEvaluator.findProxyFor(vUrl, new URL("file:/nonexistent/proxy.pac")).isEmpty());
    }
}
