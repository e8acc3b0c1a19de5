/*
 * Supplies a single fixed HTTP proxy from the current user's Internet Settings in the Windows
 * registry. loadConfiguration keeps the ProxyServer string only while ProxyEnable is set to a
 * nonzero value. resolveProxy takes the http entry from that string, splits it into host and port,
 * and returns one HTTP proxy. It returns an empty list when the setting is missing or cannot be
 * parsed. The target URL is ignored, so every URL gets the same answer.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.cs.registry.WinRegistryKey;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.win32.internal.WinNetworkErrorCodes;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IEProxyResolver implements ProxyResolver {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final WinRegistryKey PROXY_ROOT = WinRegistryKey.KEY_CURRENT_USER;
    private static final String PROXY_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
    private static final String PROXY_KEY = "ProxyServer";
    private static final String PROXY_ENABLED_KEY = "ProxyEnable";

    private static final int PRIORITY = 3;

    // guarded by lock on this
    private String aRegProxyString; // null if not configured - indicates configuration state

    @Override
    public String getName() {
        return "IE Proxy Resolver";
    }

    @Override
    public synchronized List<Proxy> resolveProxy(URL pUrl) {
        List<Proxy> vList = new ArrayList<>();
        if (!isConfigured()) {
            aLogger.error("IEProxyResolver.resolveProxy called before configuration loaded");
            return vList;
        }

        // The stored string may be a per-scheme list; only its http entry is used.
        String vRegProxyString = getHttpProxy(aRegProxyString);
        if (vRegProxyString != null && !vRegProxyString.equals("")) {
            // Falls back to port "80" when no port is given.
            String[] vSplit = ProxyUtil.splitHostAndPort(vRegProxyString);
            String vRegistryHost = vSplit[0];
            String vRegistryPort = vSplit[1];
            try {
                int vPortNumber = Integer.parseInt(vRegistryPort);
                // InetSocketAddress rejects a port outside 0 to 65535 with
                // IllegalArgumentException, so "gw:99999" lands in the second handler.
                SocketAddress vAddress = new InetSocketAddress(vRegistryHost, vPortNumber);
                vList.add(new Proxy(Proxy.Type.HTTP, vAddress));
            } catch (NumberFormatException pNumberFormatException) {
                aLogger.error(
                        WinNetworkErrorCodes.EC_C2_F10,
                        "Failed to scan IE settings for proxy config: " + vRegProxyString,
                        pNumberFormatException);
            } catch (IllegalArgumentException pIllegalArgumentException) {
                aLogger.error(
                        WinNetworkErrorCodes.EC_C2_F11,
                        "Failed to scan IE settings for proxy config: " + vRegProxyString,
                        pIllegalArgumentException);
            }
        } else {
            // Reached when the per-scheme list has no http entry or an empty one.
            aLogger.info("Failed to scan IE settings for proxy config:" + vRegProxyString);
        }

        return vList;
    }

    /**
     * Example: "http=gw:8080;ftp=gw:21" gives "gw:8080", and "gw:3128" has no '=' so it is
     * returned unchanged. "ftp=gw:21" has no http entry and gives null, and "http=;x=y" gives null
     * because the optional group is empty.
     */
    String getHttpProxy(String pSettings) {
        if (pSettings == null) {
            return null;
        }
        if (pSettings.indexOf("=") != -1) {
            // Proxy configuration for different protocol scheme = http://proxy:port; ...
            Pattern vPattern = Pattern.compile("http=([^;]+)?");
            Matcher vMatcher = vPattern.matcher(pSettings);
            if (vMatcher.find()) {
                return vMatcher.group(1);
            }
            return null;
        }
        return pSettings;
    }

    @Override
    public synchronized void loadConfiguration() {
        // Cleared first, so a disabled or missing setting leaves the resolver unconfigured.
        aRegProxyString = null;
        Optional<WinRegistryEditor> vRegistryEditor = WinRegistryEditorFactory.getRegistryEditor();
        if (!vRegistryEditor.isPresent()) {
            aLogger.error("No registry editor available.");
            // Unchecked, so it leaves loadConfiguration with the resolver already unconfigured.
            throw new MissingResourceException(
                    "Probably not on Windows",
                    "WinRegistryEditor",
                    "");
        }

        long vProxyEnabled = vRegistryEditor.get().getIntegerKeyVal(PROXY_ROOT, PROXY_PATH, PROXY_ENABLED_KEY);

        // A value of -1 means the key was not found; 0 means the proxy is switched off, and any
        // other value enables it.
        if (vProxyEnabled == -1L) {
            aLogger.debug("Registry key 'ProxyEnable' not found");
            return;
        } else if (vProxyEnabled == 0) {
            aLogger.debug("Registry key 'ProxyEnable' set to disabled");
            return;
        }

        String vRegProxyString = vRegistryEditor.get().getKeyVal(PROXY_ROOT, PROXY_PATH, PROXY_KEY);

        if (vRegProxyString == null) {
            aLogger.debug("No IE Proxy Configration found in the registry.");
        } else {
            aLogger.debug("Registry reports proxy config: " + vRegProxyString);
            // Only a non-null string marks the resolver as configured; isConfigured reads it
            // without the lock.
            aRegProxyString = vRegProxyString; // Set this last for thread-safety.
        }
    }

    @Override
    public boolean isConfigured() {
        if (aRegProxyString != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getConfigurationDescription() {
        return aRegProxyString;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

}
