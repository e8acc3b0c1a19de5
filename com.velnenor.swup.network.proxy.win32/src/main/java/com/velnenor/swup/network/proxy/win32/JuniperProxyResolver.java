/*
 * Resolves proxies with a PAC file found under the user's Application Data folder in a "Juniper
 * Networks" directory. loadConfiguration walks that directory tree through the inherited traverse.
 * Each visit to a file goes to onFile, which records the URL of a file ending in ".pac", and the
 * recorded URL is then downloaded as the script. resolveProxy evaluates the stored script and
 * returns an empty list while none is loaded.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.pac.PacScriptEvaluator;
import com.velnenor.swup.network.proxy.win32.internal.WinNetworkErrorCodes;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;

class JuniperProxyResolver extends FileTraversal implements ProxyResolver {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final int PRIORITY = 0;

    /**
     * Written by onFile during traversal and read by getPacUrl afterwards; it is never reset, so a
     * URL found in an earlier load is kept.
     */
    private URL aPACURL;

    private final PacScriptEvaluator aPacEvaluator;

    // guarded by lock on this
    private String aPacScript; // null if not configured, indicates configuration state
    private String aPacScriptDescription; // null if not configured

    JuniperProxyResolver(PacScriptEvaluator pPacEvaluator) {
        aPacEvaluator = pPacEvaluator;
    }

    @Override
    public String getName() {
        return "Juniper Proxy Resolver";
    }

    @Override
    public synchronized List<Proxy> resolveProxy(URL pUrl) {
        List<Proxy> vProxies = Collections.<Proxy> emptyList();
        if (isConfigured()) {
            vProxies = aPacEvaluator.findProxyFor(pUrl, aPacScript);
        } else {
            aLogger.error("JuniperProxyResolver.resolveProxy called before configuration loaded");
        }
        return vProxies;
    }

    private URL getPacUrl() {
        String vSeparator = File.separator;
        String vUserHome = System.getProperty("user.home");
        // Built from the user.home system property with the platform separator.
        File vFile = new File(vUserHome + vSeparator + "Application Data" + vSeparator + "Juniper Networks");
        // When the directory is absent no traversal happens, and the result is whatever was
        // recorded before.
        if (vFile.exists()) {
            try {
                traverse(vFile);
            } catch (IOException pIOEx) {
                aLogger
                        .error(
                                WinNetworkErrorCodes.EC_C2_F16,
                                "Failed to resolve Juniper proxy when attempting to traverse directories: " + vFile + " "
                                        + pIOEx.getMessage(), pIOEx);
                // A traversal failure yields null, so no script is loaded.
                return null;
            }
        }
        return aPACURL;
    }

    @Override
    public void onFile(File pFile) {
        // Each matching file overwrites the previous one, so with several ".pac" files the last
        // one visited wins; listFiles order is not specified.
        if (pFile.getName().endsWith(".pac")) {
            try {
                aPACURL = pFile.toURI().toURL();
            } catch (MalformedURLException e) {
                // Leaves no URL recorded when conversion fails.
                aPACURL = null;
            }
        }
    }

    @Override
    public synchronized void loadConfiguration() {
        // Cleared first so that a missing file or failed read leaves the resolver unconfigured.
        aPacScript = null;
        URL vPacUrl = getPacUrl();
        if (vPacUrl != null) {
            aLogger.debug("Loading PAC script: " + vPacUrl);
            try {
                String vPacScript = UrlResourceReader.readAsString(vPacUrl);
                aPacScriptDescription = vPacUrl.toString();
                // Set after the description because isConfigured reads it without the lock.
                aPacScript = vPacScript; // Set this last for thread-safety.

                // The cache is cleared only when a new script was actually read.
                aPacEvaluator.clearCache();
            } catch (IOException pEx) {
                aLogger.error("Failed to resolve PAC script", pEx);
            }
        } else {
            aLogger.info("Failed to find Juniper proxy PAC URL.");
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
        return aPacScriptDescription;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
