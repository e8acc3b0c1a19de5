package com.velnenor.swup.network.proxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * The natural order is by descending priority. Resolvers with equal priority compare as 0 even
 * when equals is false, and Collections.sort, being stable, keeps them in insertion order.
 */
public interface ProxyResolver extends Comparable<ProxyResolver> {

    /**
     * The name of the given resolver.
     *
     * @return the name.
     */
    String getName();

    /**
     * Resolve the proxy for the given URL.
     *
     * @param pUrl the URL to resolve a proxy for.
     * @return the list of proxies to be used.
     */
    List<Proxy> resolveProxy(URL pUrl);


    /**
     * Loads the configuration for this resolver.
     * One should call this method before attempting to use the resolver.
     */
    void loadConfiguration();

    /**
     * Whether this resolver is capable of returning a list of proxies after its configuration was loaded.
     *
     * @return true if the implementation is able to attempt to resolve, false otherwise
     */
    boolean isConfigured();

    /**
     * Returns a description of the configuration that provides this resolver, usable for UI representation.
     *
     * @return the configuration description
     */
    String getConfigurationDescription();

    /**
     * The priority of the resolver. The larger the number, the earlier the resolver is tried.
     *
     * @return the resolver priority
     */
    int getPriority();

    /**
     * Implementation of {@code Comparable}.
     * Note that the sort here will move high priority resolvers to the top of lists. See {@link #getPriority()} for
     * more info.
     *
     * @param pOther other resolver to compare with
     * @return compare result
     */
    @Override
    default int compareTo(ProxyResolver pOther) {
        // Example: priorities 10 and 5 sort as [10, 5]. Comparing the values directly avoids the
        // int overflow a subtraction could hit with extreme priorities.
        if (this.getPriority() < pOther.getPriority()) {
            return 1;
        } else if (this.getPriority() > pOther.getPriority()) {
            return -1;
        } else {
            return 0;
        }
    }
}
