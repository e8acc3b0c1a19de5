/*
 * Resolves proxies with a PAC script whose URL is stored under AutoConfigURL in the current user's
 * Internet Settings in the Windows registry. loadConfiguration reads that URL, downloads the
 * script and stores it. resolveProxy evaluates the script for each target URL and returns an empty
 * list while no script is stored.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.cs.registry.WinRegistryKey;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.pac.PacScriptEvaluator;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Optional;

class IEProxyScriptResolver implements ProxyResolver {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final WinRegistryKey SCRIPT_ROOT = WinRegistryKey.KEY_CURRENT_USER;
    private static final String SCRIPT_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
    private static final String SCRIPT_KEY = "AutoConfigURL";

    private static final int PRIORITY = 2;

    private final PacScriptEvaluator aPacEvaluator;

    // guarded by lock on this
    private String aPacScript; // null if not known, => not configured
    // -- Only valid if aPacScript != null
    private String aPacDescription;

    IEProxyScriptResolver(PacScriptEvaluator pPacEvaluator) {
        aPacEvaluator = pPacEvaluator;
    }

    @Override
    public String getName() {
        return "IE Proxy Script Resolver";
    }

    @Override
    public synchronized List<Proxy> resolveProxy(URL pUrl) {
        List<Proxy> vProxies = Collections.<Proxy> emptyList();
        if (isConfigured()) {
            // The evaluator receives the whole script text each time; it is a caching evaluator,
            // per the wiring at bundle start.
            vProxies = aPacEvaluator.findProxyFor(pUrl, aPacScript);
        } else {
            aLogger.error("IEProxyScriptResolver.resolveProxy called before configuration loaded");
        }
        return vProxies;
    }

    @Override
    public synchronized void loadConfiguration() {
        // Cleared before the lookup, so any failure below leaves the resolver unconfigured.
        aPacScript = null;

        Optional<WinRegistryEditor> vRegistryEditor = WinRegistryEditorFactory.getRegistryEditor();
        if (!vRegistryEditor.isPresent()) {
            aLogger.error("No registry editor available.");
            // Thrown after the script was cleared, so the caller sees an unchecked exception and
            // an unconfigured resolver.
            throw new MissingResourceException(
                    "Probably not on Windows",
                    "WinRegistryEditor",
                    "");
        }

        String vScriptURLStr = vRegistryEditor.get().getKeyVal(SCRIPT_ROOT, SCRIPT_PATH, SCRIPT_KEY);

        if (vScriptURLStr != null) {
            aLogger.debug("Loading PAC script: " + vScriptURLStr);
            try {
                // A malformed registry value throws MalformedURLException, which the IOException
                // handler logs.
                URL vScriptUrl = new URL(vScriptURLStr); // TODO: filter to allow http & ftp only?
                String vPacScript = UrlResourceReader.readAsString(vScriptUrl);
                aPacDescription = vScriptURLStr;
                // Assigned after the description because isConfigured checks it without
                // synchronization.
                aPacScript = vPacScript; // Set this last for thread-safety.

                // Unlike the DHCP resolver, the cache is cleared only after a successful download.
                aPacEvaluator.clearCache();
            } catch (IOException pEx) {
                aLogger.error("Failed to resolve PAC script", pEx);
            }
        } else {
            aLogger.debug("No IE Proxy Auto Configration Script found in the registry.");
        }
    }

    @Override
    public boolean isConfigured() {
        if (aPacScript != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getConfigurationDescription() {
        return aPacDescription;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
