/*
 * Runs the Windows proxy resolvers against registry values held in MapRegistryEditor, and against
 * files in a temporary folder. Every PAC script returns the same single proxy. Each test installs
 * its own editor in WinRegistryEditorFactory, and the editor is removed after every test, so a
 * test without an editor sees no registry.
 */
package com.velnenor.swup.network.proxy.win32;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.swup.network.proxy.pac.BasicPacScriptEvaluator;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.MissingResourceException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Win32ResolversTest {

    private static final String SETTINGS = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
    private static final String PAC = "function FindProxyForURL(url, host) { return 'PROXY 127.0.0.3:8080'; }";
    /**
     * Unresolved, to match what the script resolvers return. An unresolved address does not equal
     * a resolved one, while the IE manual results below are compared as resolved addresses.
     */
    private static final Proxy PAC_PROXY =
            new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.3", 8080));

    @TempDir
    Path aDir;

    @AfterEach
    void noEditor() {
        WinRegistryEditorFactory.setRegistryEditor(null);
    }

    /**
     * A null pEnabled leaves ProxyEnable unset, which the editor reads as -1.
     */
    private static List<Proxy> ieProxies(Long pEnabled, String pServer) throws Exception {
        MapRegistryEditor vEditor = new MapRegistryEditor().put(SETTINGS, "ProxyServer", pServer);
        if (pEnabled != null) {
            vEditor.put(SETTINGS, "ProxyEnable", pEnabled);
        }
        WinRegistryEditorFactory.setRegistryEditor(vEditor);
        IEProxyResolver vResolver = new IEProxyResolver();
        vResolver.loadConfiguration();
        return vResolver.resolveProxy(new URL("http://127.0.0.1/x"));
    }

    @Test
    void ieManualProxyFromTheRegistry() throws Exception {
        assertEquals(List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.2", 3128))),
                ieProxies(1L, "ftp=127.0.0.9:21;http=http://127.0.0.2:3128;https=127.0.0.4:443"));
        // A server without a port gets port 80.
        assertEquals(List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.2", 80))),
                ieProxies(1L, "127.0.0.2"));
        // per-scheme list without http, disabled, missing switch, bad port: no proxy
        assertEquals(List.of(), ieProxies(1L, "https=127.0.0.4:443"));
        assertEquals(List.of(), ieProxies(0L, "127.0.0.2:3128"));
        assertEquals(List.of(), ieProxies(null, "127.0.0.2:3128"));
        // Port 99999 is out of range and gives no proxy.
        assertEquals(List.of(), ieProxies(1L, "127.0.0.2:99999"));
    }

    @Test
    void withoutRegistryTheIeResolversThrow() {
        // With no editor installed, both IE resolvers throw on loading.
        assertThrows(MissingResourceException.class, () -> new IEProxyResolver().loadConfiguration());
        assertThrows(MissingResourceException.class,
                () -> new IEProxyScriptResolver(new BasicPacScriptEvaluator()).loadConfiguration());
    }

    @Test
    void ieAutoConfigScriptFromTheRegistry() throws Exception {
        Path vPac = Files.writeString(aDir.resolve("proxy.pac"), PAC);
        // The file URL stored in AutoConfigURL is also what getConfigurationDescription reports.
        String vPacUrl = vPac.toUri().toURL().toString();
        WinRegistryEditorFactory.setRegistryEditor(new MapRegistryEditor().put(SETTINGS, "AutoConfigURL", vPacUrl));
        IEProxyScriptResolver vResolver = new IEProxyScriptResolver(new BasicPacScriptEvaluator());
        vResolver.loadConfiguration();
        assertTrue(vResolver.isConfigured());
        assertEquals(vPacUrl, vResolver.getConfigurationDescription());
        assertEquals(List.of(PAC_PROXY), vResolver.resolveProxy(new URL("http://127.0.0.1/x")));

        // an unreadable script or no AutoConfigURL leaves it unconfigured
        Files.delete(vPac);
        // Each load reads the registry and the script again, so a deleted file or a missing
        // AutoConfigURL unconfigures a resolver that was configured before.
        vResolver.loadConfiguration();
        assertFalse(vResolver.isConfigured());
        WinRegistryEditorFactory.setRegistryEditor(new MapRegistryEditor());
        vResolver.loadConfiguration();
        assertFalse(vResolver.isConfigured());
    }

    @Test
    void juniperPacFileFoundUnderTheUsersFolder() throws Exception {
        String vHome = System.getProperty("user.home");
        // user.home is JVM-wide, so the finally block restores it.
        System.setProperty("user.home", aDir.toString());
        try {
            JuniperProxyResolver vResolver = new JuniperProxyResolver(new BasicPacScriptEvaluator());
            vResolver.loadConfiguration();
            // Without the Juniper folder, the resolver stays unconfigured.
            assertFalse(vResolver.isConfigured());

            // The PAC file sits in a subfolder next to an unrelated file, so it is found by
            // walking the folder tree.
            Path vSub = Files.createDirectories(aDir.resolve("Application Data/Juniper Networks/Network Connect/a"));
            Files.writeString(vSub.resolve("notes.txt"), "x");
            File vPac = Files.writeString(vSub.resolve("instantproxy.pac"), PAC).toFile();
            vResolver.loadConfiguration();
            assertTrue(vResolver.isConfigured());
            assertEquals(vPac.toURI().toURL().toString(), vResolver.getConfigurationDescription());
            assertEquals(List.of(PAC_PROXY), vResolver.resolveProxy(new URL("http://127.0.0.1/x")));
        } finally {
            System.setProperty("user.home", vHome);
        }
    }

    @Test
    void unconfiguredDhcpResolverGivesNoProxies() throws Exception {
        // loadConfiguration is never called here, and the result is an empty list.
        assertEquals(List.of(), new DHCPScriptResolver(new BasicPacScriptEvaluator())
                .resolveProxy(new URL("http://127.0.0.1/x")));
    }
}
