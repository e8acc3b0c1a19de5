/*
 * Tests whether a URL can be reached by opening a connection, directly or through a given proxy,
 * and optionally checking that the returned content matches a regular expression. Every public
 * overload fills in defaults and delegates to the private four-argument method: the constructor's
 * timeout, a "." pattern and no proxy. Network failures produce false rather than an exception,
 * and they notify the optional proxy credentials provider. A null URL is the only input that
 * throws.
 */
package com.velnenor.swup.network.connection;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tests for local connectivity. */
class InternetConnectionTester implements ConnectionTester {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private int aDefaultTimeout;

    private ProxyCredentialsProvider aProxyCredentialsProvider;

    /**
     * The default timeout is used only as the read timeout and is what getTestTimeout reports; the
     * credentials provider may be null.
     */
    InternetConnectionTester(int pDefaultTimeout, ProxyCredentialsProvider pProxyCredentialsProvider) {
        aDefaultTimeout = pDefaultTimeout;
        aProxyCredentialsProvider = pProxyCredentialsProvider;
    }

    @Override
    public boolean testConnection(URL pTestURL) {
        return testConnection(pTestURL, aDefaultTimeout);
    }

    @Override
    public boolean testConnection(URL pTestURL, Pattern pPattern) {
        return testConnection(pTestURL, aDefaultTimeout, pPattern);
    }

    @Override
    public boolean testConnection(URL pTestURL, Pattern pPattern, Proxy pProxy) {
        return testConnection(pTestURL, aDefaultTimeout, pPattern, pProxy);
    }

    @Override
    public boolean testConnection(URL pTestURL, int pTimeout) {
        // The "." pattern needs at least one character that is not a line terminator, so content
        // made only of newlines counts as offline.
        return testConnection(pTestURL, pTimeout, Pattern.compile("."));
    }

    @Override
    public boolean testConnection(URL pTestURL, int pTimeout, Pattern pPattern) {

        return testConnection(pTestURL, pTimeout, pPattern, null);
    }

    private boolean testConnection(URL pTestURL, int pTimeout, Pattern pPattern, Proxy pProxy) {
        if (pTestURL == null) {
            throw new IllegalArgumentException("test url cannot be null");
        }
        boolean vOnline = false;
        InputStream vInputStream = null;
        Scanner vScanner = null;
        try {
            URLConnection vConnection;
            if (pProxy != null) {
                vConnection = pTestURL.openConnection(pProxy);
            } else {
                vConnection = pTestURL.openConnection();
            }
            // The connect timeout is fixed at 7000 ms whatever is passed; pTimeout only limits
            // waiting for data.
            vConnection.setConnectTimeout(7000);
            vConnection.setReadTimeout(pTimeout);
            vConnection.connect();
            vInputStream = vConnection.getInputStream();

            // With a null pattern, obtaining the input stream is enough to count as online, and
            // nothing is read.
            if (pPattern != null) {
                // Read the whole content as one token
                vScanner = new Scanner(vInputStream);
                // "\\Z" marks the end of input, so the whole body comes back as one token. An
                // empty body makes next() throw NoSuchElementException, which is caught below and
                // yields false.
                vScanner.useDelimiter("\\Z");
                String vFileContent = vScanner.next();

                Matcher vMatcher = pPattern.matcher(vFileContent);
                // find() accepts a match anywhere in the content; it does not require the whole
                // body to match.
                vOnline = vMatcher.find();
            } else {
                vOnline = true;
            }
        } catch (SocketTimeoutException pEx) {
            // This catch must come before IOException, since SocketTimeoutException is a subclass
            // and would otherwise be logged at debug level.
            aLogger.info("Timed out while testing connection: " + pEx.getMessage(), pEx);
            setProxyLoginFailed(pProxy);
        } catch (IOException pEx) {
            aLogger.debug("Error while testing connection: " + pEx.getMessage(), pEx);
            setProxyLoginFailed(pProxy);
        } catch (NoSuchElementException pNSEx) {
            aLogger.info("Did not find any contents when testing connection: " + pNSEx.getMessage());
            aLogger.trace(pNSEx);
        } finally {
            // Closing the scanner also closes the stream it wraps, so the stream is closed
            // directly only when no scanner was created.
            if (vScanner != null) {
                vScanner.close();
            } else if (vInputStream != null) {
                try {
                    vInputStream.close();
                } catch (IOException pEx) {
                    aLogger.debug("Error while closing test connection stream: " + pEx.getMessage(), pEx);
                }
            }
        }
        return vOnline;
    }

    private void setProxyLoginFailed(Proxy pProxy) {
        // The factory hands on null when the credentials provider service is not available.
        if (aProxyCredentialsProvider == null) {
            return;
        }
        // With a proxy address, only that host and port are marked as failed, using the scheme
        // "http". Otherwise, on a direct connection or a proxy without an address, all stored
        // proxy credentials are cleared.
        if (pProxy != null && pProxy.address() != null) {
            InetSocketAddress vAddress = (InetSocketAddress) pProxy.address();
            aProxyCredentialsProvider.proxyLoginFailed(vAddress.getHostName(), vAddress.getPort(),
                    Proxy.Type.HTTP.toString().toLowerCase(Locale.ENGLISH));
        } else {
            aProxyCredentialsProvider.clearAllProxyCredentials();
        }
    }

    @Override
    public int getTestTimeout() {
        return aDefaultTimeout;
    }

}
