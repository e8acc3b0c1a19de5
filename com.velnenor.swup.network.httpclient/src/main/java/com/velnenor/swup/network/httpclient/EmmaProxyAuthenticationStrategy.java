/*
 * Extends the default authentication strategy with interactive proxy login.
 * isAuthenticationRequested treats only a 407 response as a challenge. When the shared credentials
 * store has nothing for the proxy, it asks the ProxyCredentialsProvider, without blocking in
 * silent mode and blocking otherwise, and stores the answer. authSucceeded caches Basic and Digest
 * schemes in the context's auth cache and reports the remembered credentials. authFailed evicts
 * the cache entry, notifies the provider unless silent, and clears the stored credentials. The
 * aProxyCredentials field carries state between these calls, so authSucceeded only reports values
 * fetched by an earlier isAuthenticationRequested.
 */
package com.velnenor.swup.network.httpclient;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.httpclient.api.ProxyCredentials;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;

import org.apache.hc.client5.http.auth.AuthCache;
import org.apache.hc.client5.http.auth.AuthScheme;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsStore;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.DefaultAuthenticationStrategy;
import org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.Args;

/**
 * Decides whether a proxy authentication is requested and if that is the case then the provided
 * proxyCredentialProvider will be called to get proxy credentials.
 */
@Deprecated
public class EmmaProxyAuthenticationStrategy extends DefaultAuthenticationStrategy {

    private final ProxyCredentialsProvider aProxyCredentialsProvider;
    private final CredentialsStore aCredentialsProvider;
    /**
     * Set by isAuthenticationRequested, reported by authSucceeded and reset to null by authFailed.
     */
    private ProxyCredentials aProxyCredentials;
    /**
     * Selects non-blocking credential requests and suppresses the login-failed callback.
     */
    private final boolean aSilent;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * EmmaProxyAuthenticationStrategy.
     * @param pProxyCredentialsProvider An implementation of proxyCredentialsProvider that is asked
     *          for proxy credentials.
     * @param pCredentialsProvider An instance of CredentialsProvider where credentials may be found or
     *          put.
     * @param pSilent A flag to require silent behaviour when setting proxy credentials.
     */
    @Deprecated
    public EmmaProxyAuthenticationStrategy(final ProxyCredentialsProvider pProxyCredentialsProvider,
            final CredentialsStore pCredentialsProvider, final boolean pSilent) {
        aProxyCredentialsProvider = pProxyCredentialsProvider;
        aCredentialsProvider = pCredentialsProvider;
        aSilent = pSilent;
    }

    public boolean isAuthenticationRequested(final HttpHost pAuthhost, final HttpResponse pResponse,
            final HttpContext pContext) {
        final boolean vAuthenticationRequested = isAuthenticationRequestedImpl(pAuthhost, pResponse, pContext);
        // The provider is consulted only for a 407 when the store has no credentials for a scope
        // built from the proxy host. If the store already has credentials, aProxyCredentials keeps
        // its earlier value.
        if (vAuthenticationRequested
                && (aCredentialsProvider.getCredentials(new AuthScope(pAuthhost), pContext) == null)) {
            aLogger.debug("Failed to get proxy credentials form credentials provider.");
            if (aSilent) {
                aProxyCredentials = aProxyCredentialsProvider.getProxyCredentialsNonBlocking(
                        pAuthhost.getHostName(), pAuthhost.getPort(), pAuthhost.getSchemeName());
            } else {
                aProxyCredentials = aProxyCredentialsProvider.getProxyCredentialsBlocking(pAuthhost.getHostName(),
                        pAuthhost.getPort(),
                        pAuthhost.getSchemeName());
            }

            // A null answer stores nothing, so the store stays empty and the next 407 asks the
            // provider again.
            if (aProxyCredentials != null) {
                aLogger.debug("Adding proxy credentials to credentials provider");
                aCredentialsProvider.setCredentials(new AuthScope(pAuthhost),
                        new UsernamePasswordCredentials(aProxyCredentials.getUserName(), aProxyCredentials
                                .getPassword()
                                .toCharArray()));
            }
        }
        // The result reflects only the 407 check, not whether credentials were obtained.
        return vAuthenticationRequested;
    }

    @Deprecated
    public void authFailed(final HttpHost pAuthhost, final AuthScheme pAuthScheme, final HttpContext pContext) {
        authFailedImpl(pAuthhost, pAuthScheme, pContext);
        // In silent mode no failure is reported to the provider, but local state is still reset.
        if (!aSilent) {
            aProxyCredentialsProvider.proxyLoginFailed(pAuthhost.getHostName(), pAuthhost.getPort(), pAuthhost
                    .getSchemeName());
        }
        aProxyCredentials = null;
        // Empties every entry in the store, not only the proxy's.
        aCredentialsProvider.clear();
        aLogger.debug("Proxy authentication failed.");
    }

    @Deprecated
    public void authSucceeded(final HttpHost pAuthhost, final AuthScheme pAuthScheme, final HttpContext pContext) {
        authSucceededImpl(pAuthhost, pAuthScheme, pContext);
        // Passes the remembered credentials as they are, which is null if none were fetched since
        // the last failure or since construction.
        aProxyCredentialsProvider.proxyLoginSucceed(aProxyCredentials);
        aLogger.debug("Proxy authentication succeeded.");
    }

    /**
     * Returns true for status 407 only. Any other status, including 401, returns false.
     */
    public boolean isAuthenticationRequestedImpl(final HttpHost authhost, final HttpResponse response,
            final HttpContext context) {
        Args.notNull(response, "HTTP response");
        final int status = response.getCode();
        if (status == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
            return true;
        }
        return false;
    }

    public void authSucceededImpl(final HttpHost authhost, final AuthScheme authScheme,
            final HttpContext context) {
        Args.notNull(authhost, "Host");
        Args.notNull(authScheme, "Auth scheme");
        Args.notNull(context, "HTTP context");

        final HttpClientContext clientContext = HttpClientContext.adapt(context);
        // Only Basic and Digest schemes are cached, keyed by the host that authenticated. The auth
        // cache is created in the context on first use.
        if (isCachable(authScheme)) {
            AuthCache authCache = clientContext.getAuthCache();
            if (authCache == null) {
                authCache = new BasicAuthCache();
                clientContext.setAuthCache(authCache);
            }
            authCache.put(authhost, authScheme);
        }
    }

    /**
     * Compares scheme names case-insensitively. A null scheme is never cachable.
     */
    protected boolean isCachable(final AuthScheme authScheme) {
        if (authScheme == null) {
            return false;
        }
        final String schemeName = authScheme.getName();
        if (schemeName.equalsIgnoreCase("Basic") || schemeName
                .equalsIgnoreCase("Digest")) {
            return true;
        }
        return false;
    }

    public void authFailedImpl(final HttpHost authhost, final AuthScheme authScheme,
            final HttpContext context) {
        Args.notNull(authhost, "Host");
        Args.notNull(context, "HTTP context");

        final HttpClientContext clientContext = HttpClientContext.adapt(context);
        // Drops any cached scheme for this host so it is not reused from the cache after the
        // failure. A context without an auth cache is left unchanged.
        final AuthCache authCache = clientContext.getAuthCache();
        if (authCache != null) {
            authCache.remove(authhost);
        }
    }
}
