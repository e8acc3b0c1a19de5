/*
 * Picks proxies per request URI from fixed HTTP and HTTPS lists, merged with the suggestions of a
 * wrapped selector. select returns NO_PROXY for loopback hosts and for HTTP hosts matched by the
 * nested HttpNonProxyHostHandler, which compiles the http.nonProxyHosts system property into one
 * regex. Otherwise it starts from the list for the scheme and appends wrapped-selector entries not
 * yet present. connectFailed rotates the failed scheme's list so the next select offers another
 * proxy first, so both lists are mutable state shared across calls.
 */
package com.velnenor.swup.network.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Proxy selector that supports the following features
 * - failover modes for http and https, separately
 * - no proxy for localhost
 * - supports the http.nonProxyHosts system property, i.e. no proxy for certain http hosts
 * - the default proxy selector is asked to return its suggestions and they are merged with
 *   the ones provided to the constructor
 */
class MAProxySelector extends ProxySelector {

    private static final String PROTOCOL_HTTPS = "https";

    private static final String PROTOCOL_HTTP = "http";

    /**
     * The head of each list is offered first by select and connectFailed rotates it, so the order
     * itself is state.
     */
    private final LinkedList<Proxy> aHttpProxies = new LinkedList<>();
    private final LinkedList<Proxy> aSSLProxies = new LinkedList<>();
    private final ProxySelector aDefaultSelector;
    private final HttpNonProxyHostHandler aHttpNonProxyHostHandler = new HttpNonProxyHostHandler();

    /**
     * Initialize the selector.
     * @param pProxies Used for MANUAL configuration.
     * @param pDefaultSelector Selected if no match is found.
     */
    public MAProxySelector(List<Proxy> pProxies, ProxySelector pDefaultSelector) {

        // The same entries are copied into both lists, so later changes to pProxies do not reach
        // the selector.
        if(pProxies != null && !pProxies.isEmpty()) {
            aHttpProxies.addAll(pProxies);
            aSSLProxies.addAll(pProxies);
        } else {
            throw new IllegalArgumentException("list must contain at least one proxy");
        }

        aDefaultSelector = pDefaultSelector;
    }

    MAProxySelector(List<Proxy> pHttpProxies, List<Proxy> pSSLProxies, ProxySelector pDefaultSelector) {
        // Null lists throw NullPointerException here rather than IllegalArgumentException.
        if(!pHttpProxies.isEmpty() && !pSSLProxies.isEmpty()) {
            setHttpProxies(pHttpProxies);
            setSSLProxies(pSSLProxies);
        } else {
            throw new IllegalArgumentException("lists must contain at least one proxy");
        }

        aDefaultSelector = pDefaultSelector;
    }

    /** {@inheritDoc} **/
    @Override
    public void connectFailed(URI pUri, SocketAddress pSa, IOException pIoe) {
        // Schemes other than http and https leave both lists unchanged.
        String vScheme = pUri.getScheme();
        if (PROTOCOL_HTTP.equalsIgnoreCase(vScheme)) {
            handleFailedHTTP(pSa);

        } else if (PROTOCOL_HTTPS.equalsIgnoreCase(vScheme)) {
            handleFailedHTTPS(pSa);
        }
    }

    private void handleFailedHTTPS(SocketAddress pSa) {

        // Moves the head to the tail, e.g. [A, B, C] becomes [B, C, A]; a single proxy stays put.
        // As in the HTTP case, pSa is not used.
        if (aSSLProxies.size() > 1) {
            aSSLProxies.addLast(aSSLProxies.pop());
        }
    }

    private void handleFailedHTTP(SocketAddress pSa) {

        // The socket address is ignored; the failed proxy is moved to the end of the list

        if (aHttpProxies.size() > 1) {
            aHttpProxies.addLast(aHttpProxies.pop());
        }
    }

    /** {@inheritDoc} **/
    @Override
    public List<Proxy> select(URI pUri) {
        if (null == pUri) {
            throw new IllegalArgumentException("URI cannot be null");
        }

        List<Proxy> vList = new ArrayList<>();

        String vHost = pUri.getHost();
        // Never use a proxy for localhost
        if ("localhost".equals(vHost) || "127.0.0.1".equals(vHost)) {
            vList.add(Proxy.NO_PROXY);
            return vList;
        }

        String vProtocol = pUri.getScheme();
        if (PROTOCOL_HTTP.equalsIgnoreCase(vProtocol)) {
            // Only http URIs are checked against the non-proxy pattern; https never bypasses here.
            if (aHttpNonProxyHostHandler.skipProxy(pUri)) {
                vList.add(Proxy.NO_PROXY);
                return vList;
            } else {
                vList.addAll(aHttpProxies);
            }
        } else {

            if (PROTOCOL_HTTPS.equalsIgnoreCase(vProtocol)) {
                vList.addAll(aSSLProxies);
            } else {
                // For other schemes the result starts with the wrapped selector's entries, and the
                // merge below skips any it returns again.
                vList.addAll(aDefaultSelector.select(pUri));
            }
        }

        // The wrapped selector's entries go after the configured ones, in its order, each added
        // only if not already present, so the configured proxies keep priority.
        List<Proxy> vDefaultList = aDefaultSelector.select(pUri);

        for (Proxy proxy : vDefaultList) {
            if(!vList.contains(proxy)) {
                vList.add(proxy);
            }
        }
        
        return vList;
    }

    void setHttpProxies(List<Proxy> pHttpProxies) {
        aHttpProxies.clear();
        aHttpProxies.addAll(pHttpProxies);
    }

    void setSSLProxies(List<Proxy> pSSLProxies) {
        aSSLProxies.clear();
        aSSLProxies.addAll(pSSLProxies);
    }

    /**
     * Returns the live internal list, not a copy, so caller changes alter what select offers.
     */
    List<Proxy> getHttpProxies() {
        return aHttpProxies;
    }

    List<Proxy> getSSLProxies() {
        return aSSLProxies;
    }

    static final class HttpNonProxyHostHandler {
        private static LoggerInterface aLogger = LoggingHandler.createLogger();
        private Pattern aNonProxyHostPattern;

        HttpNonProxyHostHandler() {
            this(true);
        }

        HttpNonProxyHostHandler(boolean pCheckSystem) {
            if (pCheckSystem) {
                String vNonProxyStr = System.getProperty("http.nonProxyHosts");
                if (vNonProxyStr != null) {
                    List<String> vNonProxyHosts = parseNonProxyHosts(vNonProxyStr);
                    aNonProxyHostPattern = buildNonProxyHostPattern(vNonProxyHosts);
                } else {
                    // With the property absent, or with the false constructor argument, the
                    // pattern stays null and skipProxy returns false until setPatten is called.
                    return;
                }
            }
        }

        void setPatten(Pattern pPattern) {
            aNonProxyHostPattern = pPattern;
        }

        boolean skipProxy(URI pUri) {
            if (aNonProxyHostPattern == null) {
                return false;
            }

            String vHost = pUri.getHost();
            // A URI without a host, such as an opaque mailto URI, always uses the proxy.
            if (vHost == null) {
                return false;
            }

            Matcher vMatcher = aNonProxyHostPattern.matcher(vHost);
            return vMatcher.find();
        }

        Pattern buildNonProxyHostPattern(List<String> pHostParts) {
            String vPatternStr = "";

            for (String vHost : pHostParts) {
                if (vPatternStr.length() != 0) {
                    vPatternStr += "|";
                }
                
                // Each entry becomes a non-capturing group joined by |, e.g. ["a.b", "*.c"] gives
                // "(?:a.b)|(?:*.c)" before escaping.
                vPatternStr += "(?:" + vHost + ")";
            }

            if (vPatternStr.length() == 0) {
                // An empty list yields no pattern, so nothing is bypassed.
                return null;
            }

            // Dots are escaped before stars are removed, so a star only works through find's
            // unanchored search.
            vPatternStr = vPatternStr.replaceAll("\\.", "\\\\.");
            vPatternStr = vPatternStr.replaceAll("\\*", "");

            Pattern vPattern = null;
            try {
                vPattern = Pattern.compile(vPatternStr);
            } catch (PatternSyntaxException pPSE) {
                aLogger.debug("Ignoring exception when building non proxy host pattern");
                // On a syntax error null is returned, which disables bypassing.
                aLogger.trace(pPSE);
            }
            return vPattern;
        }

        List<String> parseNonProxyHosts(String pHosts) {
            ArrayList<String> vList = new ArrayList<>(2);

            // For example "a|h:80|b" yields [a, b].
            final String vHostPattern = "[\\w\\d\\_\\-\\.\\*]+";

            // Hosts are separated by '|'; entries with other characters are skipped
            for (String vHost : pHosts.split("\\|")) {
                if (vHost.matches(vHostPattern)) {
                    vList.add(vHost);
                }
            }
            return vList;
        }
    }
}
