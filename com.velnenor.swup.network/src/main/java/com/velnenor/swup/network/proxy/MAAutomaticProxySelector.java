package com.velnenor.swup.network.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Proxy selector that resolves the proxy for a specific URI.
 */
public class MAAutomaticProxySelector extends ProxySelector {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String PROTOCOL_HTTPS = "https";

    private static final String PROTOCOL_HTTP = "http";

    private final ProxySelector aDefaultSelector;

    private final MAProxySelector.HttpNonProxyHostHandler aHttpNonProxyHostHandler =
            new MAProxySelector.HttpNonProxyHostHandler();

    /**
     * Empty until setResolver is called. While empty, select only applies the non-proxy-host check
     * and then returns the wrapped selector's list.
     */
    private Optional<ProxyResolver> aResolver = Optional.empty();

    /**
     * Initialize the selector.
     * @param pFinder Used to find a resolver
     * @param pDefaultSelector Selected if no match is found.
     */
    public MAAutomaticProxySelector(ProxyResolverFinder pFinder, ProxySelector pDefaultSelector) {
        if (null == pFinder) {
            throw new IllegalArgumentException("PAC finder must be defined");
        }

        aDefaultSelector = pDefaultSelector;
    }


    /** {@inheritDoc} **/
    @Override
    public void connectFailed(URI pUri, SocketAddress pSa, IOException pIoe) {
        // Not needed to implement
    }


    /** {@inheritDoc} **/
    @Override
    public List<Proxy> select(URI pUri) {
        if (null == pUri) {
            throw new IllegalArgumentException("URI cannot be null");
        }

        // List order is the order in which callers try proxies: resolver entries first, then the
        // wrapped selector's entries.
        List<Proxy> vList = new ArrayList<>();

        String vHost = pUri.getHost();
        // Never use a proxy for localhost
        if ("localhost".equals(vHost) || "127.0.0.1".equals(vHost)) {
            vList.add(Proxy.NO_PROXY);
            return vList;
        }

        // Hosts matching http.nonProxyHosts bypass the proxy here for every scheme, not just http.
        if (aHttpNonProxyHostHandler.skipProxy(pUri)) {
            vList.add(Proxy.NO_PROXY);
            return vList;
        }

        String pScheme = pUri.getScheme();
        // The resolver is asked only for http and https URIs. Other schemes get the wrapped
        // selector's list alone.
        if (aResolver.isPresent()
                && (PROTOCOL_HTTP.equalsIgnoreCase(pScheme)
                        || PROTOCOL_HTTPS.equalsIgnoreCase(pScheme))) {
            try {
                // First ask the resolver.
                List<Proxy> vProxies = aResolver.get().resolveProxy(pUri.toURL());
                vProxies.removeAll(vList);
                if (!vProxies.isEmpty()) {
                    vList.addAll(vProxies);
                }
            } catch (MalformedURLException pEx) {
                aLogger.error("Could not convert URI to URL for " + pUri, pEx);
            }
        }

        // Add entries from a wrapped selector (typically the default one)
        // unless they are equal to any of the ones from the resolver.
        List<Proxy> vDefaultList = aDefaultSelector.select(pUri);
        // Copied so that removeAll and the merge below never touch the list returned by the
        // wrapped selector.
        vDefaultList = new ArrayList<>(vDefaultList);

        vDefaultList.removeAll(vList);
        if (!vDefaultList.isEmpty()) {
            vList.addAll(vDefaultList);
        }

        return vList;
    }

    /**
     * Sets the current resolver.
     * @param pResolver A ProxyResolver
     */
    public void setResolver(Optional<ProxyResolver> pResolver) {
        aResolver = pResolver;
    }

    /**
     * The configuration description of the current resolver.
     *
     * @return the configuration description, or null if there is no resolver
     */
    public String getCurrentConfig() {
        // Returns null rather than an empty Optional when no resolver is set, as the method's
        // documentation states.
        return aResolver.map(ProxyResolver::getConfigurationDescription).orElse(null);
    }
}
