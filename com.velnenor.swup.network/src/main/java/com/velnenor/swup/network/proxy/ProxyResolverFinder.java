package com.velnenor.swup.network.proxy;

import java.util.Optional;

/**
 * Holds the registered ProxyResolver(s) and finds the one to use.
 */
public interface ProxyResolverFinder {

    /**
     * Adds resolvers to the finder.
     *
     * @param pResolvers the resolvers to add
     */
    void addResolvers(ProxyResolver... pResolvers);

    /**
     * Finds the resolver to use: the first configured one, by priority.
     *
     * @return the resolver, or empty if none is configured
     */
    Optional<ProxyResolver> find();
}
