package com.velnenor.swup.network.proxy.pac;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * Evaluates a PAC (proxy auto-config) script to find the proxies for a URL.
 */
public interface PacScriptEvaluator {

    /**
     * Reads the PAC script at the given URL and evaluates it for pUrl.
     *
     * @param pUrl the URL to find proxies for
     * @param pPacScriptUrl where the PAC script is read from
     * @return the proxies in the order the script gives them; empty if none could be found
     */
    List<Proxy> findProxyFor(URL pUrl, URL pPacScriptUrl);

    /**
     * Evaluates the given PAC script for pUrl.
     *
     * @param pUrl the URL to find proxies for
     * @param pPacScript the PAC script text
     * @return the proxies in the order the script gives them; empty if none could be found
     */
    List<Proxy> findProxyFor(URL pUrl, String pPacScript);

    /**
     * Forgets any results kept from earlier evaluations.
     */
    void clearCache();
}
