/*
 * Builds Apache HttpClient 5 classic clients from a CommunicationConfiguration through one shared
 * factory instance. createCommunicationClient first obtains a pooling connection manager, caps its
 * connection counts, then builds the HttpClient around that same manager, and last turns the
 * configured host and port into an HttpHost. The connection manager is therefore shared by the
 * HttpClient, its AIMD backoff manager and the returned CommunicationClientImpl, which closes it
 * on shutdown. Host and port are validated only after the connection manager and the client have
 * been built. One credentials store is filled with target credentials here and handed to the proxy
 * authentication strategy, which adds proxy credentials to it and clears it.
 */
package com.velnenor.swup.network.httpclient;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;

import java.net.ProxySelector;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsStore;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicSchemeFactory;
import org.apache.hc.client5.http.impl.auth.DigestSchemeFactory;
import org.apache.hc.client5.http.impl.auth.SystemDefaultCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.AIMDBackoffManager;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.client5.http.ssl.DefaultHostnameVerifier;
import org.apache.hc.client5.http.ssl.TlsSocketStrategy;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.ssl.TLS;
import org.apache.hc.core5.pool.PoolConcurrencyPolicy;
import org.apache.hc.core5.util.TimeValue;

/**
 * Creates a CommunicationClient that can be used to execute requests.
 */
public final class CommunicationClientFactory {
    private static final CommunicationClientFactory aInstance = new CommunicationClientFactory();
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private CommunicationClientFactory() {
    }

    /**
     * The factory keeps no per-client state in its fields, so this single eagerly created instance
     * serves every call.
     */
    public static CommunicationClientFactory getInstance() {
        return aInstance;
    }

    /**
     * Creates a CommunicationClient that can be used to make http requests to a server. Anything
     * related to authentication and proxy is set based on the sent in CommunicationConfiguration.
     * @param pCommunicationConfiguration The CommunicationConfiguration to get properties from
     *        to be used in communication
     * @return a CommunicationClient to use when running Http specified requests.
     * @throws IllegalArgumentException If one or more of the parameters in the
     *         CommunicationConfiguration was invalid
     * @throws IllegalStateException If the CommunicationFactory was unable to build the client
     */
    public CommunicationClient createCommunicationClient(
            CommunicationConfiguration pCommunicationConfiguration) {
        // Passes null as the override key list, which is only read when certificate pinning is
        // enabled.
        return createCommunicationClient(pCommunicationConfiguration, null);
    }

    /**
     * Creates a CommunicationClient that can be used to make http requests to a server. Anything
     * related to authentication and proxy is set based on the sent in CommunicationConfiguration.
     * @param pCommunicationConfiguration The CommunicationConfiguration to get properties from
     *          to be used in communication
     * @param pOverridePublicKeys The publicKeys to override the default value when running
     *          certificatePinning
     * @return a CommunicationClient to use when running Http specified requests.
     * @throws IllegalArgumentException If one or more of the parameters in the
     *           CommunicationConfiguration was invalid
     * @throws IllegalStateException If the CommunicationFactory was unable to build the client
     */
    public CommunicationClient createCommunicationClient(
            CommunicationConfiguration pCommunicationConfiguration, List<String> pOverridePublicKeys) {
        final PoolingHttpClientConnectionManager vCcm = getConnectionManager(pCommunicationConfiguration,
                pOverridePublicKeys);

        // Both limits take the same configured value, so one route may use the whole pool; with
        // pinning on, this replaces the 200 total and 50 per route set in getConnectionManager,
        // e.g. a value of 10 gives 10 total and 10 per route.
        vCcm.setMaxTotal(pCommunicationConfiguration.getMaxNbrConnections());
        vCcm.setDefaultMaxPerRoute(pCommunicationConfiguration.getMaxNbrConnections());

        // The connection manager must exist first because the client builder and the AIMD backoff
        // manager both take it.
        final CloseableHttpClient vClient = initiateCommunicationClient(pCommunicationConfiguration, vCcm);
        final HttpHost vHttpHost = createHTTPHost(pCommunicationConfiguration);
        return new CommunicationClientImpl(vClient, vHttpHost, vCcm);
    }

    private static HttpHost createHTTPHost(CommunicationConfiguration pConfiguration) {
        if ((pConfiguration.getHost() == null) || (pConfiguration.getHost().isEmpty())) {
            throw new IllegalArgumentException("Host name cannot be null or zero in length");
        }
        if (pConfiguration.getPort() < 0) {
            throw new IllegalArgumentException("Port cannot be a negative number");
        }
        if (pConfiguration.getPort() == 0) {
            return new HttpHost(pConfiguration.getHost());
        }
        if (pConfiguration.getScheme().isEmpty()) {
            return new HttpHost(pConfiguration.getHost(), pConfiguration.getPort());
        }
        return new HttpHost(pConfiguration.getScheme(), pConfiguration.getHost(),
                pConfiguration.getPort());
    }

    /**
     * Creates the credentials store that setCredentials fills and that the proxy strategy also
     * reads, writes and clears. Because the store is shared, a proxy authentication failure also
     * empties the target credentials stored here.
     */
    private CloseableHttpClient initiateCommunicationClient(CommunicationConfiguration pConfiguration,
            PoolingHttpClientConnectionManager pConnMgr) {
        final SystemDefaultCredentialsProvider vCredsProvider = new SystemDefaultCredentialsProvider();

        final Registry<AuthSchemeFactory> vAuthSchemeRegistry = RegistryBuilder
                .<AuthSchemeFactory> create()
                .register("Basic", new BasicSchemeFactory())
                .register("Digest", new DigestSchemeFactory())
                .build();

        // The configured connection timeout, in milliseconds, bounds how long a request waits to
        // lease a pooled connection. Content compression is off and expect-continue is on for
        // every request.
        RequestConfig vDefaultRequestConfig = RequestConfig.custom()
                .setContentCompressionEnabled(false)
                .setExpectContinueEnabled(true)
                .setConnectionRequestTimeout(pConfiguration.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .build();

        // Evicts expired connections and connections idle for more than 10 seconds. Proxies come
        // from the JVM default ProxySelector. The AIMD backoff manager adjusts per-route limits on
        // the same pooled manager.
        HttpClientBuilder vHttpClientBuilder = HttpClientBuilder.create()
                .setDefaultCredentialsProvider(vCredsProvider)
                .setDefaultAuthSchemeRegistry(vAuthSchemeRegistry)
                .setConnectionManager(pConnMgr)
                .evictExpiredConnections()
                .evictIdleConnections(TimeValue.ofSeconds(10))
                .setDefaultRequestConfig(vDefaultRequestConfig)
                .setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
                .setBackoffManager(new AIMDBackoffManager(pConnMgr));

        // The proxy credentials provider is looked up through the service lookup and passed in
        // together with the shared credentials store.
        vHttpClientBuilder.setProxyAuthenticationStrategy(new EmmaProxyAuthenticationStrategy(
                getProxyCredentialsProvider(), vCredsProvider,
                pConfiguration.useSilentProxyAuthenticationScheme()));

        setCredentials(pConfiguration, vCredsProvider);
        // Sets a route planner of the same kind again. The later call replaces the one set above.
        vHttpClientBuilder.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
        String vUserAgent = constructUserAgent(pConfiguration);

        // When no user agent can be built, the builder keeps the library's default User-Agent
        // header.
        if (vUserAgent != null) {
            vHttpClientBuilder.setUserAgent(vUserAgent);
        }

        return vHttpClientBuilder.build();
    }

    /**
     * An explicitly configured user agent always wins. Otherwise, if client info and its friendly
     * name exist, the agent is built from name, version and Java version, e.g. "Updater", "2.1"
     * and Java 17 give "Updater/2.1 (Java/17)". In any other case it returns null.
     */
    private static String constructUserAgent(CommunicationConfiguration pConfiguration) {
        String vUserAgent = null;
        if (pConfiguration.getUserAgent() != null) {
            vUserAgent = pConfiguration.getUserAgent();
        } else {
            if (ClientInfoHelper.getClientInfo() != null
                    && ClientInfoHelper.getClientInfo().getFriendlyName() != null) {
                vUserAgent = ClientInfoHelper.getClientInfo().getFriendlyName() + "/"
                        + ClientInfoHelper.getClientInfo().getVersion().getVersion() + " "
                        + "(Java/" + System.getProperty("java.version") + ")";
            }
        }
        return vUserAgent;
    }

    /**
     * Only when certificate pinning is used does this build a custom pool whose TLS trust comes
     * from the SecurityService. Failures to create or initialise the TLS context are rethrown as
     * IllegalStateException.
     */
    private PoolingHttpClientConnectionManager getConnectionManager(
            final CommunicationConfiguration pConfiguration, List<String> pOverridePublicKeys) {
        if (pConfiguration.isCertificatePinningUsed()) {
            SSLContext vContext = null;
            try {
                vContext = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException pEx) {
                throw new IllegalStateException("Could not create a TLS context.", pEx);
            }

            try {
                // Key managers and the random source are null, so no client certificate is offered
                // and the default SecureRandom is used. The trust manager receives the override
                // key list as given, including null.
                SecurityService vSecurityService =
                        LookupServices.getServiceFromBundle(getClass(), SecurityService.class);
                vContext.init(null, new X509TrustManager[] { vSecurityService.getX509TrustManager(pOverridePublicKeys) },
                        null);

            } catch (KeyManagementException pEx) {
                throw new IllegalStateException("Could not initialize TLS context.", pEx);
            }

            // In the pinned pool the same configured timeout also serves as the socket read
            // timeout, in milliseconds.
            final ConnectionConfig vConnConfig = ConnectionConfig.custom()
                    .setSocketTimeout(pConfiguration.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                    .build();

            // The pinned path allows only TLS 1.3 and checks host names with the default verifier.
            final TlsSocketStrategy vTlsStrategy = ClientTlsStrategyBuilder.create()
                    .setHostnameVerifier(new DefaultHostnameVerifier())
                    .setTlsVersions(TLS.V_1_3)
                    .setSslContext(vContext)
                    .buildClassic();

            // Uses the LAX concurrency policy. The 50 per route and 200 total set here are
            // overwritten by createCommunicationClient.
            return PoolingHttpClientConnectionManagerBuilder.create()
                    .setTlsSocketStrategy(vTlsStrategy)
                    .setPoolConcurrencyPolicy(PoolConcurrencyPolicy.LAX)
                    .setDefaultConnectionConfig(vConnConfig)
                    .setMaxConnPerRoute(50)
                    .setMaxConnTotal(200)
                    .build();

        } else {
            // Without pinning, a default pooling manager is returned, so TLS trust follows the JVM
            // defaults and no socket timeout is configured here.
            return new PoolingHttpClientConnectionManager();
        }
    }

    /**
     * Null username or password is treated as empty, and an empty value of either skips
     * authentication with only a debug log. Otherwise the credentials are scoped to exactly the
     * configured host and port.
     */
    private static void
            setCredentials(CommunicationConfiguration pConfiguration, CredentialsStore pCredentialsProvider) {
        String vUserName = pConfiguration.getUsername() == null ? "" : pConfiguration.getUsername();
        String vPassword = pConfiguration.getPassword() == null ? "" : pConfiguration.getPassword();
        if (vUserName.isEmpty() || vPassword.isEmpty()) {
            aLogger.debug("Skipping authentication: HTTP client username or password was null or empty");
            return;
        }

        final UsernamePasswordCredentials vCredentials = new UsernamePasswordCredentials(
                pConfiguration.getUsername(), pConfiguration.getPassword().toCharArray());
        aLogger.info("Authenticating HTTP client with " + pConfiguration.getUsername());
        pCredentialsProvider.setCredentials(new AuthScope(pConfiguration.getHost(), pConfiguration.getPort()),
                vCredentials);
    }

    /**
     * A fresh lookup happens on each call, which is once per built client.
     */
    private ProxyCredentialsProvider getProxyCredentialsProvider() {
        return LookupServices.getServiceFromBundle(getClass(),
                ProxyCredentialsProvider.class);
    }
}
