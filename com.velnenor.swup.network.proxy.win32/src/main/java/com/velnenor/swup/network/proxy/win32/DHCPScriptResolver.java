/*
 * Resolves proxies with a PAC script whose URL comes from DHCP. loadConfiguration fetches the URL,
 * downloads the script and stores it. resolveProxy passes the stored script and the target URL to
 * the PAC evaluator. Until a script is stored, resolveProxy returns an empty list.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.pac.PacScriptEvaluator;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;

class DHCPScriptResolver implements ProxyResolver {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final PacScriptEvaluator aPacEvaluator;

    /**
     * The priority values here are 0 for Juniper, 1 for DHCP, 2 for the IE script and 3 for the IE
     * proxy.
     */
    static final int PRIORITY = 1;

    // guarded by lock on this
    private String aPacScript; // null if not configured, indicates configuration state
    private String aPacDescription; // null if not configured

    DHCPScriptResolver(PacScriptEvaluator pPacEvaluator) {
        aPacEvaluator = pPacEvaluator;
    }

    @Override
    public String getName() {
        return "DHCP Script Resolver";
    }

    @Override
    public synchronized List<Proxy> resolveProxy(URL pUrl) {
        List<Proxy> vProxies = Collections.<Proxy> emptyList();
        // Without a loaded script the result is an empty list rather than null.
        if (isConfigured()) {
            vProxies = aPacEvaluator.findProxyFor(pUrl, aPacScript);
        } else {
            aLogger.error("DHCPScriptResolver.resolveProxy called before configuration loaded");
        }
        return vProxies;
    }

    @Override
    public synchronized void loadConfiguration() {
        // Cleared first, so a failed or empty lookup leaves the resolver unconfigured rather than
        // keeping an old script.
        aPacScript = null;

        DHCP vDhcp = new DHCP();

        try {
            String vScriptUrlStr = vDhcp.getScriptURL();
            // An empty string from a non-IPv4 host is not null; it reaches the URL constructor,
            // which throws MalformedURLException, and that is caught below as an IOException.
            if (vScriptUrlStr != null) {
                aLogger.debug("Loading PAC script: " + vScriptUrlStr);
                URL vScriptUrl = new URL(vScriptUrlStr); // TODO: filter to allow http & ftp only?
                String vPacScript = UrlResourceReader.readAsString(vScriptUrl);
                aPacDescription = vScriptUrlStr;
                // The script is assigned only after the description, because isConfigured reads it
                // without taking the lock.
                aPacScript = vPacScript; // Set this last for thread-safety.
            } else {
                aLogger.debug("No Proxy Auto Configuration Script found through DHCP");
            }

            // Runs whether or not a script was found, but is skipped when an IOException occurs.
            aPacEvaluator.clearCache();
        } catch (IOException pEx) {
            aLogger.error("Failed to resolve PAC script", pEx);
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
