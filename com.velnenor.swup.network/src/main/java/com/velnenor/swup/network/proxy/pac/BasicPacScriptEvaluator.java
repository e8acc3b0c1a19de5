/*
 * Reads a PAC script from a URL or takes it as text, runs its FindProxyForURL function in a fresh
 * script engine for one target URL, and turns the returned string into a list of java.net.Proxy
 * objects. The URL-based findProxyFor reads the script and hands it to the string-based one, which
 * calls FindProxyForURL with the full URL and its host, then passes the result to
 * parseFindProxyResult and createProxyFromString. Read and evaluation failures are logged and give
 * an empty list, except MethodTooLargeException, which is rethrown as PacMethodTooLargeException.
 */
package com.velnenor.swup.network.proxy.pac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.internal.NetworkErrorCodes;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import org.objectweb.asm.MethodTooLargeException;

/**
 * Class for finding a proxy for a specific url by evaluating a pac script.
 * Given a PAC script and a URL the {@link #findProxyFor(URL, String)} method
 * will return a list of proxies the URL can be reached through using the PAC script.
 */
public class BasicPacScriptEvaluator implements PacScriptEvaluator {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Each result entry is matched against these keywords at its start, ignoring case; PROXY's
     * length is also the minimum entry length used in parseFindProxyResult.
     */
    static final String PROXY = "PROXY";
    static final String SOCKS = "SOCKS";
    static final String DIRECT = "DIRECT";

    /**
     * Used when an entry names a host with no colon-separated port.
     */
    static final int DEFAULT_PORT = 80;


    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("nls")
    @Override
    public List<Proxy> findProxyFor(final URL pUrl, final URL pPacScriptUrl) {
        // Stays empty if reading fails, so callers get an empty list rather than null.
        List<Proxy> vProxies = Collections.emptyList();
        try {
            aLogger.debug("Loading PAC script: " + pPacScriptUrl);
            String vPacScript = UrlResourceReader.readAsString(pPacScriptUrl);

            vProxies = findProxyFor(pUrl, vPacScript);
        } catch (UnknownHostException pUHEx) {
            aLogger.info("Failed to read PAC script, unknown host: " + pPacScriptUrl);
            aLogger.trace(pUHEx);
        }  catch (IOException pIOEx) {
            aLogger.error(NetworkErrorCodes.EC_C2_001,
                    "Failed to read PAC script: " + pIOEx.getMessage() +
                            " from: " + pPacScriptUrl, pIOEx);
        }
        return vProxies;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({ "nls", "boxing" })
    @Override
    public List<Proxy> findProxyFor(final URL pUrl, final String pPacScript) {
        ScriptEngine vEngine = null;
        try {
            // A new engine on each call, so nothing a previous script defined is visible here.
            vEngine = PacScriptEngineFactory.createEngine();
            Object vResultObj = null;
            // Evaluating the script defines FindProxyForURL, so this must run before
            // invokeFunction.
            vEngine.eval(pPacScript);
            Invocable vInvocableEngine = (Invocable) vEngine;
            String vUrlStr = pUrl.toString();
            String vHostStr = pUrl.getHost();
            vResultObj = vInvocableEngine.invokeFunction("FindProxyForURL", vUrlStr, vHostStr);
            // A null result becomes "null", which has only four characters and so parses to an
            // empty list.
            String vResultStr = String.valueOf(vResultObj);
            return parseFindProxyResult(vResultStr);
        } catch (MethodTooLargeException pEx) {
            aLogger.warn(NetworkErrorCodes.EC_C2_015,  "Failed to evaluate PAC script");
            throw new PacMethodTooLargeException("MethodTooLargeException when evaluating PAC script", pEx);
        } catch (Exception pEx) {
            aLogger.error(NetworkErrorCodes.EC_C2_002,
                    "Failed to evaluate PAC script: " + pEx.getMessage(), pEx);
        }

        return Collections.emptyList();
    }

    /**
     * Parse findProxyFor response and returns the proxies containing the information
     * in the response.
     */
    static List<Proxy> parseFindProxyResult(final String pFindProxyResult) {
        List<Proxy> vProxyList = new ArrayList<Proxy>();
        // For example, "PROXY p1:8080; DIRECT" splits into "PROXY p1:8080" and " DIRECT", which
        // trim turns into "DIRECT".
        for (String vDef : pFindProxyResult.split("[;]")) {
            vDef = vDef.trim();
            // Entries of five characters or fewer are dropped, including the empty piece after a
            // trailing semicolon; "DIRECT" has six and passes.
            if (vDef.length() > PROXY.length()) {
                // PROXY host:port DIRECT
                Proxy vProxy  = createProxyFromString(vDef);
                vProxyList.add(vProxy);
            }
        }
        return vProxyList;
    }

    @SuppressWarnings("nls")
    static Proxy createProxyFromString(final String pProxyStr) {
        // DIRECT is checked first and maps to NO_PROXY, with no address.
        if (pProxyStr.toUpperCase().startsWith(DIRECT)) {
            return Proxy.NO_PROXY;
        }

         // socks or http proxy
        Proxy.Type vType;
        if (pProxyStr.toUpperCase().startsWith(SOCKS)) {
            vType = Proxy.Type.SOCKS;
        } else {
            // Any entry not starting with SOCKS, PROXY included, becomes an HTTP proxy.
            vType = Proxy.Type.HTTP;
        }

        // extract address and port
        String vHost = pProxyStr.substring(6); // 6 = PROXY
        Integer vPort = DEFAULT_PORT;
        int vSplitPos = vHost.indexOf(':');
        if (vSplitPos != -1) {
            String vPortStr = vHost.substring(vSplitPos + 1);
            // A non-numeric port throws NumberFormatException, which the string-based findProxyFor
            // catches and turns into an empty list.
            vPort = Integer.parseInt(vPortStr.trim());
            vHost = vHost.substring(0, vSplitPos);
        }
        // No DNS lookup happens here; a port outside 0 to 65535 throws IllegalArgumentException.
        SocketAddress vAddress = InetSocketAddress.createUnresolved(vHost.trim(), vPort);

        return new Proxy(vType, vAddress);
    }

    @Override
    public void clearCache() {
        // No cache implemented in this class
    }

}
