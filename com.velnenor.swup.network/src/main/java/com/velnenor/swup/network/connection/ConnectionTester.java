package com.velnenor.swup.network.connection;

import java.net.Proxy;
import java.net.URL;
import java.util.regex.Pattern;

/** The <code>ConnectionTester</code> provides possibility for testing local connectivity. */
public interface ConnectionTester {

    /**
     * Tests for local connectivity with the default timeout.
     * This method only checks that there is some content at the specified URL.
     * @param pTestURL
     *            The URL to get.
     * @return <code>true</code> if a connection with the URL could be made and data is returned for
     *         timeout period, <code>false</code> if not.
     */
    public boolean testConnection(URL pTestURL);

    /**
     * Tests for local connectivity with the default timeout.
     * @param pTestURL
     *            The URL to get.
     * @param pPattern
     *            The pattern to use for checking the content of the file pointed to by the URL.
     * @return <code>true</code> if a connection with the URL could be made, data is returned for
     *         timeout period and the content of the data matches the pPattern, <code>false</code>
     *         if not.
     */
    public boolean testConnection(URL pTestURL, Pattern pPattern);

    /**
     * Tests for local connectivity with the specified timeout.
     * This method only checks that there is some content at the specified URL.
     * @param pTestURL
     *            The URL to get.
     * @param pTimeout
     *            The timeout to use.
     * @return <code>true</code> if a connection with the URL could be made and data is returned for
     *         timeout period, <code>false</code> if not.
     */
    public boolean testConnection(URL pTestURL, int pTimeout);

    /**
     * Tests for local connectivity with the specified timeout.
     * @param pTestURL
     *            The URL to get.
     * @param pTimeout
     *            The timeout to use.
     * @param pPattern
     *            The pattern to use for checking the content of the file pointed to by the URL.
     * @return <code>true</code> if a connection with the URL could be made, data is returned for
     *         timeout period and the content of the data matches the pPattern, <code>false</code>
     *         if not.
     */
    public boolean testConnection(URL pTestURL, int pTimeout, Pattern pPattern);

    /**
     * Tests for local connectivity with the default timeout through the given proxy.
     * @param pTestURL
     *            The URL to get.
     * @param pPattern
     *            The pattern to use for checking the content of the file pointed to by the URL.
     * @param pProxy
     *            The proxy to connect through.
     * @return <code>true</code> if a connection with the URL could be made, data is returned for
     *         timeout period and the content of the data matches the pPattern, <code>false</code>
     *         if not.
     */
    public boolean testConnection(URL pTestURL, Pattern pPattern, Proxy pProxy);

    /**
     * Get the test timeout that is being used.
     * @return the test timeout.
     */
    public int getTestTimeout();

}
