/*
 * Holds resolvers in priority order and returns the first one whose configuration loads.
 * addResolvers merges in resolvers not already held and re-sorts; find walks that order, loading
 * each one's configuration until isConfigured is true, and returns it or empty.
 */
package com.velnenor.swup.network.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * Provide initialized ProxyResolver(s) to ProxyService.
 */
class MAProxyResolverFinder implements ProxyResolverFinder {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final List<ProxyResolver> aResolvers = new LinkedList<>();

    /**
     * Add resolvers to the finder.
     *
     * @param pResolvers list of resolvers
     */
    @Override
    public void addResolvers(ProxyResolver... pResolvers) {
        if (pResolvers == null) {
            throw new IllegalArgumentException("resolvers cannot be null");
        }
        List<ProxyResolver> vList = new ArrayList<>(Arrays.asList(pResolvers));
        // Only resolvers equal to ones already held are dropped; duplicates inside pResolvers
        // itself are all kept.
        vList.removeAll(aResolvers);

        aResolvers.addAll(vList);

        // Higher priority sorts first; the sort is stable, so equal priorities keep insertion
        // order.
        Collections.sort(aResolvers);
    }

    @Override
    public Optional<ProxyResolver> find() {
        aLogger.info("Scanning proxy settings");

        Optional<ProxyResolver> vResolver = aResolvers.stream()
                .filter(pResolver -> {
                    // Lazy stream: resolvers after the first configured one are not loaded.
                    pResolver.loadConfiguration();
                    return pResolver.isConfigured();
                })
                .findFirst();

        if (!vResolver.isPresent()) {
            aLogger.warn("No proxy resolvers could be configured.");
        }
        return vResolver;
    }
}
