/*
 * Wraps one HttpClient, a fixed target host and its connection manager. Every method is
 * synchronized, so requests through one instance run one at a time and share a single
 * HttpClientContext. That context carries authentication state, such as the auth cache and auth
 * exchanges, from one request to the next. shutdown closes the client and then the pool once.
 */
package com.velnenor.swup.network.httpclient;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;

import org.apache.hc.client5.http.auth.AuthExchange;
import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpHost;

/**
 * A thread safe CommunicationClient.
 */
public class CommunicationClientImpl implements CommunicationClient {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private final CloseableHttpClient aHttpClient;
    private final HttpHost aHttpHost;
    /**
     * Read and written only under the instance monitor.
     */
    private boolean aShutdown;
    private final PoolingHttpClientConnectionManager aConnMgr;
    /**
     * Left non-final because executeChangePassword can swap in a fresh context.
     */
    private HttpClientContext aContext;

    /**
     * Creates a Communication client.
     * @param pHttpClient The HttpClient
     * @param pHttpHost The HttpHost to send requests to
     * @param pConnMgr The PoolingHttpClientConnectionManager used by the HttpClient
     */
    public CommunicationClientImpl(CloseableHttpClient pHttpClient,
            HttpHost pHttpHost, PoolingHttpClientConnectionManager pConnMgr) {
        aConnMgr = pConnMgr;
        aHttpClient = pHttpClient;
        aHttpHost = pHttpHost;
        aContext = HttpClientContext.create();
        aShutdown = false;
    }

    @Override
    public synchronized void shutdown() {
        // Later calls do nothing. The manager is still closed and the flag still set when closing
        // the client throws IOException.
        if (!aShutdown) {
            try {
                aHttpClient.close();
            } catch (IOException pIoe) {
                aLogger.warn("Could not close the HttpClient. Resources may not be freed.", pIoe);
            }
            aConnMgr.close();
            aShutdown = true;
        }
    }

    @Override
    public synchronized ClassicHttpResponse execute(
            final ClassicHttpRequest pHttpRequest) throws IOException {
        // The request is sent to the fixed aHttpHost, so request paths are resolved against it.
        return aHttpClient.execute(aHttpHost, pHttpRequest, aContext);
    }

    @Override
    public synchronized ClassicHttpResponse executeUri(HttpUriRequest pHttpUriRequest)
            throws IOException {
        // Here the target comes from the request URI rather than aHttpHost, but the shared context
        // is still used.
        return aHttpClient.execute(pHttpUriRequest, aContext);
    }

    @Override
    public synchronized ClassicHttpResponse executeChangePassword(final ClassicHttpRequest pHttpRequest)
            throws IOException {
        // Only the auth exchange for aHttpHost is inspected. On FAILURE the whole context is
        // replaced, dropping cached schemes and proxy exchange state as well, and later calls keep
        // using the new context.
        final AuthExchange vTargetAuthExchange = aContext.getAuthExchange(aHttpHost);
        if (vTargetAuthExchange != null && AuthExchange.State.FAILURE == vTargetAuthExchange.getState()) {
            // Start with a fresh context when the previous target authentication failed
            aContext = HttpClientContext.create();
        }
        return aHttpClient.execute(aHttpHost, pHttpRequest, aContext);
    }

    @Override
    public synchronized boolean isShutdown() {
        return aShutdown;
    }

    @Override
    public synchronized HttpHost getHttpHost() {
        return aHttpHost;
    }
}
