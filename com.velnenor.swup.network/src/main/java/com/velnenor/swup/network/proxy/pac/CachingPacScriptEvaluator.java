package com.velnenor.swup.network.proxy.pac;

import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that caches the parsing of PAC scripts.
 */
public class CachingPacScriptEvaluator implements PacScriptEvaluator {

    private final PacScriptEvaluator aScriptEvaluator;
    /**
     * Keyed by host only. Different URLs on the same host share one result, and the script or
     * script URL is not part of the key.
     */
    private final Map<String, List<Proxy>> aHostToPacProxies;

    /**
     * Standard constructor.
     * @param pBackingEvaluator The backing {@link PacScriptEvaluator}
     */
    public CachingPacScriptEvaluator(final PacScriptEvaluator pBackingEvaluator) {
        aScriptEvaluator = pBackingEvaluator;
        aHostToPacProxies = new HashMap<String, List<Proxy>>();
    }

    @Override
    public List<Proxy> findProxyFor(final URL pUrl, final URL pPacScriptUrl) {
        String vHost = pUrl.getHost();
        List<Proxy> vProxies = getFromCache(vHost);
        // An empty list counts as a miss, so a failed evaluation is retried on the next call.
        if (vProxies == null || vProxies.isEmpty()) {
            // The lookup and the store are separate synchronized calls. Concurrent calls for the
            // same host may both evaluate, and the later put wins.
            vProxies = aScriptEvaluator.findProxyFor(pUrl, pPacScriptUrl);
            addToCache(vHost, vProxies);
        }
        return vProxies;
    }

    @Override
    public List<Proxy> findProxyFor(final URL pUrl, final String pPacScript) {
        String vHost = pUrl.getHost();
        List<Proxy> vProxies = getFromCache(vHost);
        if (vProxies == null || vProxies.isEmpty()) {
            vProxies = aScriptEvaluator.findProxyFor(pUrl, pPacScript);
            addToCache(vHost, vProxies);
        }
        return vProxies;
    }

    @Override
    public synchronized void clearCache() {
        aHostToPacProxies.clear();
    }

    /**
     * Returns a list proxies that has previously been parsed from a script.
     * @param pHost The host name
     * @return a list of proxies
     */
    synchronized List<Proxy> getFromCache(final String pHost) {
        return aHostToPacProxies.get(pHost);
    }

    /**
     * Adds a list of proxies to the cache.
     * @param pHost The host name
     * @param pProxies The list of proxies
     */
    synchronized void addToCache(final String pHost, final List<Proxy> pProxies) {
        aHostToPacProxies.put(pHost, pProxies);
    }


}
