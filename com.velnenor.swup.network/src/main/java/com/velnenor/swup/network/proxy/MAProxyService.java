/*
 * Routes the JVM's HTTP and HTTPS traffic through a direct, automatic (resolver-based) or manual
 * proxy and supplies proxy login credentials. The constructor reads the stored proxy type and
 * installs a direct-only selector as the JVM-wide default. configure must then run once: it
 * registers resolvers and applies the stored settings through setProxyConfig, which swaps the JVM
 * default ProxySelector and writes preferences. Most public methods fail until configure has run.
 * Credentials are cached per resolved proxy host and shared by an inner Authenticator, the
 * login-result callbacks and the deprecated lookup methods, with two counters limiting cache reuse
 * and login dialogs.
 */
package com.velnenor.swup.network.proxy;

import com.google.common.base.Preconditions;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.network.httpclient.DefaultProxyCredentials;
import com.velnenor.swup.network.httpclient.DefaultProxyHost;
import com.velnenor.swup.network.httpclient.api.ProxyCredentials;
import com.velnenor.swup.network.httpclient.api.ProxyCredentialsProvider;
import com.velnenor.swup.network.httpclient.api.ProxyHost;
import com.velnenor.swup.network.internal.NetworkErrorCodes;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The ProxyService that handles the configuration and login handling with configured proxies.<br>
 * <br>
 *
 */

class MAProxyService implements ProxyService, ProxyCredentialsProvider {
    /**
     * Log format used on each credential cache hit, with the ProxyHost key as its argument.
     */
    private static final String FOUND_PROXY_CREDENTIALS = "Found proxy credentials for {}";
    private static final String PROXY = "proxy";

    /**
     * bundle scoped path for proxy.
     */
    public static final String PREF_SCOPE_PATH = "proxy";

    /**
     * value of flag to indicate auto configuration (default network type).
     */
    public static final String PROPERTY_AUTO = ProxyConfigType.CONFIG_AUTO.toString();

    /**
     * value of flag to indicate manual configuration (server/port/username/password entered
     * manually).
     */
    public static final String PROPERTY_MANUAL = ProxyConfigType.CONFIG_MANUAL.toString();

    /**
     * The proxy server property key set by the preference service.
     */
    public static final PreferenceKey<String> HTTP_PROXY_SERVER =
            new PreferenceKey<>(PROXY, "http.proxy.server", "", PreferenceKey.ScopeType.CONFIG);

    /**
     * The proxy port property key set by the preference service.
     */
    public static final PreferenceKey<Integer> HTTP_PROXY_PORT = new PreferenceKey<>(PROXY,
            "http.proxy.port", 8080, PreferenceKey.ScopeType.CONFIG);

    /**
     * Property key that determines if a http proxy will be used.
     */
    public static final PreferenceKey<Boolean> HTTP_PROXY_ENABLED =
            new PreferenceKey<>(PROXY, "http.proxy.enabled", true, PreferenceKey.ScopeType.CONFIG);

    /**
     * Property key that determines the configured type for http.
     */
    public static final PreferenceKey<String> HTTP_PROXY_CONFIG =
                new PreferenceKey<>(PROXY, "http.proxy.config", ProxyConfigType.CONFIG_AUTO.toString(),
                PreferenceKey.ScopeType.CONFIG);
    /**
     * Property key that determines if manual https proxy config will be used.
     */
    public static final PreferenceKey<Boolean> HTTPS_PROXY_ENABLED =
                new PreferenceKey<>(PROXY, "https.proxy.enabled", false, PreferenceKey.ScopeType.CONFIG);

    /**
     * The https proxy server property key set by the preference service.
     */
    public static final PreferenceKey<String> HTTPS_PROXY_SERVER =
                new PreferenceKey<>(PROXY, "https.proxy.server", "", PreferenceKey.ScopeType.CONFIG);

    /**
     * The https proxy port property key set by the preference service.
     */
    public static final PreferenceKey<Integer> HTTPS_PROXY_PORT =
                new PreferenceKey<>(PROXY, "https.proxy.port", 8080, PreferenceKey.ScopeType.CONFIG);

    /**
     *
     * Property key that determines the configured type for https.
     */
    public static final PreferenceKey<String> HTTPS_PROXY_CONFIG =
                new PreferenceKey<>(PROXY, "https.proxy.config", ProxyConfigType.CONFIG_DIRECT.toString(),
                PreferenceKey.ScopeType.CONFIG);

    /**
     * Maximum number of login dialogs that can be shown to user without success during the same
     * proxy session.
     */
    private static final int MAX_NBR_FAILED_PROXY_LOGIN_ATTEMPTS = 5;

    /**
     * Static so that the static helpers getProxyHost and getServices can log too.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Failed logins after which cached credentials are dropped instead of reused. */
    private static final int MAX_NBR_FAILED_AUTO_PROXY_LOGIN_ATTEMPTS = 2;

    private final IPreferencesService aPrefService;
    /**
     * False until loadAutoPac first asks the finder for a resolver; later calls only ask again
     * when a refresh is requested.
     */
    private boolean aAutoPacLoaded = false;
    private ProxyConfigType aProxyConfigType;
    /**
     * Counts login dialogs requested through the authenticator. Both setProxyLoginDataProvider and
     * setProxyConfig reset it to 0, and dialogs are allowed while it is at most 5, so six dialogs
     * (counter values 0 to 5) can appear before they are blocked.
     */
    private int aLoginAttemptCounter;
    /**
     * Incremented by proxyLoginFailed and reset by proxyLoginSucceed. The authenticator reuses
     * cached credentials while it is at most 2, so a third consecutive failure drops the cached
     * entry.
     */
    private int aAutoLoginAttemptCounter;
    /**
     * Set once by configure, and checked by checkConfigured and save.
     */
    private boolean aInititated = false;
    private ProxyLoginDataProvider aProxyLoginProvider;

    /**
     * The JVM selector captured before this class replaces it; every selector below receives it as
     * its fallback, and AUTO mode installs it while the resolver loads.
     */
    private final ProxySelector aDefaultProxy;
    private final MAProxySelector aDirectProxy;
    private final MAAutomaticProxySelector aAutoProxy;
    private final MAProxySelector aManualProxy;
    /**
     * Installed as the JVM default in the constructor, so it is in effect until configure applies
     * the stored settings.
     */
    private final MAProxySelector aProxyConfig;

    private final ProxyResolverFinder aFinder;
    private final Preferences aPrefs;

    /**
     * Fully qualified class names; if any of them is on the call stack during authentication, no
     * login dialog is shown.
     */
    private List<String> aSuppressedCallers = new ArrayList<>();
    /**
     * Created lazily by getProxyCredentialsMap and keyed by ProxyHost, which holds the resolved IP
     * address, port and scheme.
     */
    private Map<ProxyHost, ProxyCredentials> aProxyCredentialsMap;

    // These flags hold the previous proxy selection: NONE = proxy disabled (direct),
    // WINDOWS = automatic proxy and MANUAL = manually configured proxy.
    private boolean aNoneButtonPreviousSelection;
    private boolean aWindowsButtonPreviousSelection;
    private boolean aManualButtonPreviousSelection;


    /**
     * Instantiates a new proxy service.
     *
     * @param pFinder
     *            the finder
     * @param pPreferencesService
     *            the preferences service
     * @param pEclipsePreferences
     *            the eclipse preferences
     */
    public MAProxyService(ProxyResolverFinder pFinder, IPreferencesService pPreferencesService,
            Preferences pEclipsePreferences) {
        // The Preferences argument is not checked here, but setProxyConfig and save use it.
        if (pPreferencesService == null) {
            throw new IllegalArgumentException("preferences service cannot be null");
        }
        if (pFinder == null) {
            throw new IllegalArgumentException("proxy finder cannot be null");
        }

        aPrefService = pPreferencesService;
        aPrefs = pEclipsePreferences;
        aFinder = pFinder;
        // This must be read before the setDefault call below, or the captured fallback would be
        // this class's own selector.
        aDefaultProxy = ProxySelector.getDefault();

        // One list holding only NO_PROXY is shared by the direct, config and manual selectors as
        // their starting proxies.
        List<Proxy> vDirectList = new ArrayList<>();
        vDirectList.add(Proxy.NO_PROXY);
        aDirectProxy = new MAProxySelector(vDirectList, aDefaultProxy);
        aProxyConfig = new MAProxySelector(vDirectList, aDefaultProxy);
        aAutoProxy = new MAAutomaticProxySelector(aFinder, aDefaultProxy);
        aManualProxy = new MAProxySelector(vDirectList, aDefaultProxy);

        ProxySelector.setDefault(aProxyConfig);

        // Only the previous-selection flags and the reported type are set here; the selectors stay
        // untouched until configure. Any stored value other than AUTO or MANUAL, including an
        // empty string, counts as DIRECT.
        String vHttpConfig = getAsString(HTTP_PROXY_CONFIG);
        if (PROPERTY_AUTO.equals(vHttpConfig)) {
            aProxyConfigType = ProxyConfigType.CONFIG_AUTO;
            setPreviousProxySetting(ProxyConfigType.CONFIG_AUTO);
        } else if (PROPERTY_MANUAL.equals(vHttpConfig)) {
            aProxyConfigType = ProxyConfigType.CONFIG_MANUAL;
            setPreviousProxySetting(ProxyConfigType.CONFIG_MANUAL);
        } else {
            aProxyConfigType = ProxyConfigType.CONFIG_DIRECT;
            setPreviousProxySetting(ProxyConfigType.CONFIG_DIRECT);
        }
        // Publishes the service only after all fields are set, so other bundles never see a
        // half-built instance.
        registerService();
    }

    private void registerService() {
        // There is no bundle when the class is not loaded by an OSGi framework, for example in a
        // plain unit test; registration is then skipped.
        Bundle vBundle = FrameworkUtil.getBundle(getClass());
        if (vBundle == null) {
            return;
        }
        BundleContext vBundleContext = vBundle.getBundleContext();
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        vOsGiServiceLookUp.registerService(this, ProxyCredentialsProvider.class);
    }

    @Override
    public void configure(ProxyResolver[] pResolvers) {
        // Only the first call counts; resolvers passed to any later call are ignored.
        if (aInititated) {
            return;
        }

        // Resolvers must be added before loadInternal, because AUTO mode asks the finder for one.
        // The flag is set first because setProxyConfig calls checkConfigured.
        aFinder.addResolvers(pResolvers);
        aInititated = true;

        loadInternal();
    }

    @Override
    public ProxyLoginDataProvider getProxyLoginDataProvider() {
        checkConfigured();

        return aProxyLoginProvider;
    }

    @Override
    public void setProxyLoginDataProvider(ProxyLoginDataProvider pProxyLoginProvider) {
        checkConfigured();
        // The dialog budget is reset even when the same provider is set again.
        aLoginAttemptCounter = 0;

        // A new Authenticator replaces the JVM-wide default only when the provider actually
        // changes.
        if (!Objects.equals(pProxyLoginProvider, aProxyLoginProvider)) {
            aProxyLoginProvider = pProxyLoginProvider;
            Authenticator.setDefault(new MAProxyServiceAuthenticator());
        }
    }

    /**
     * Builds the cache key. The site's IP address is preferred; otherwise the host name is
     * resolved through DNS. For example, an unresolvable name on port 8080 with scheme "http"
     * gives a key with a null host, which still works as a map key. The key is an IP string, so a
     * lookup by name and a lookup by site match when they refer to the same address.
     */
    private static ProxyHost getProxyHost(String pRequestingHost,
                                          InetAddress pRequestingSite,
                                          int pRequestingPort,
                                          String pRequestingScheme) {

        String vHost = null;
        if (pRequestingSite != null) {
            vHost = pRequestingSite.getHostAddress();
        }

        // A literal IP string is parsed by getByName without a DNS lookup.
        if ((vHost == null || vHost.isEmpty()) && pRequestingHost != null && !pRequestingHost.isEmpty()) {
            try {
                InetAddress vInetAddress = InetAddress.getByName(pRequestingHost);
                if (vInetAddress != null) {
                    vHost = vInetAddress.getHostAddress();
                }
            } catch (UnknownHostException pEx) {
                aLogger.warn(NetworkErrorCodes.EC_C2_012, "Failed to get host address.", pEx);
            }
        }
        return new DefaultProxyHost(vHost, pRequestingPort, pRequestingScheme);
    }

    @Override
    public void setProxyConfig(ProxyConfig pProxyConfig) {
        Preconditions.checkArgument(pProxyConfig != null, "pProxyConfig cannot be null");
        checkConfigured();

        aLoginAttemptCounter = 0;

        // remove the predefined https proxy keys
        List<PreferenceKey<?>> vHttpsKeys = Arrays.asList(HTTPS_PROXY_ENABLED,
        														HTTPS_PROXY_CONFIG,
        														HTTPS_PROXY_PORT,
        														HTTPS_PROXY_SERVER);

        // The HTTPS keys are deleted because the single config applied below drives both HTTP and
        // HTTPS.
        vHttpsKeys.forEach(pProperty -> aPrefs.remove(pProperty.getKey()));

        aProxyConfigType = pProxyConfig.getProxyConfigType();
        // Only DIRECT stores enabled=false; loadInternal reads this back to restore DIRECT.
        boolean vProxyEnabled = (ProxyConfigType.CONFIG_DIRECT != aProxyConfigType);
        aPrefs.putBoolean(HTTP_PROXY_ENABLED.getKey(), vProxyEnabled);
        aPrefs.put(HTTP_PROXY_CONFIG.getKey(), pProxyConfig.getProxyConfigType().toString());

        if (ProxyConfigType.CONFIG_DIRECT == pProxyConfig.getProxyConfigType()) {
            // Set direct so that no callbacks will be executed
            aLogger.info("ProxyService DIRECT for http and https.");
            // The direct selector never hands out a proxy, so the authenticator is not reached for
            // proxy auth.
            ProxySelector.setDefault(aDirectProxy);

        } else if (ProxyConfigType.CONFIG_AUTO == pProxyConfig.getProxyConfigType()) {
            // The captured JVM selector stays in effect while the resolver is looked up and
            // loaded, and is replaced by the automatic selector afterwards.
            ProxySelector.setDefault(aDefaultProxy);
            // isRefresh forces a new resolver lookup even if one was already loaded.
            loadAutoPac(pProxyConfig.isRefresh());

            // A null current config is only logged as undefined; aAutoProxy is still installed
            // below.
            if (aAutoProxy.getCurrentConfig() != null) {
                aLogger.info("ProxyService AUTO for {} {}", "http", aAutoProxy.getCurrentConfig());
                aLogger.info("ProxyService AUTO for {} {}", "https", aAutoProxy.getCurrentConfig());

            } else {
                aLogger.info("ProxyService AUTO for {} and {} is undefined, using default proxy selector", "https", "http");
            }
            ProxySelector.setDefault(aAutoProxy);

        } else if (ProxyConfigType.CONFIG_MANUAL == pProxyConfig.getProxyConfigType()) {
            // Save proxy information in preferences
            aPrefs.put(HTTP_PROXY_SERVER.getKey(), pProxyConfig.getHost());
            // Host and port are persisted so that loadInternal can rebuild this MANUAL config on
            // the next start.
            aPrefs.putInt(HTTP_PROXY_PORT.getKey(), pProxyConfig.getPort());

            // Building an InetSocketAddress from a host name tries to resolve it right away. A
            // port outside 0 to 65535 throws IllegalArgumentException after the preferences have
            // already been written.
            Proxy vManualProxy = new Proxy(
										Proxy.Type.HTTP,
											new InetSocketAddress(pProxyConfig.getHost(),
											pProxyConfig.getPort()));

            // The same proxy serves both plain HTTP and SSL connections.
            aManualProxy.setHttpProxies(List.of(vManualProxy));
            aManualProxy.setSSLProxies(List.of(vManualProxy));

            aLogger.info("ProxyService MANUAL for {} {}", "http", aManualProxy.getHttpProxies());
            aLogger.info("ProxyService MANUAL for {} {}", "https", aManualProxy.getSSLProxies());

            ProxySelector.setDefault(aManualProxy);

        } else {
            // Reached only by a type other than the three above, which restores the original JVM
            // selector.
            ProxySelector.setDefault(aDefaultProxy);
        }
    }

    @Override
    public List<Proxy> getConfig(ProxyConfigType pType, URL pTestUrl) {
        checkConfigured();

        // The type is checked only after the configured check, so an unconfigured service reports
        // the state error first.
        if (pType == null) {
            throw new IllegalArgumentException("proxy config type cannot be null");
        }

        return getHttpConfig(pType, pTestUrl);
    }

    private List<Proxy> getHttpConfig(ProxyConfigType pType, URL pTestUrl) {
        // AUTO probes the OSGi ProxyResolver services for a fresh answer for the test URL. MANUAL
        // and DIRECT return the proxy lists already held by their selectors.
        switch (pType) {
        case CONFIG_AUTO:
            List<ProxyResolver> vResolverServices = getServices(ProxyResolver.class);
            ProxyResolver[] vResolvers = vResolverServices.toArray(new ProxyResolver[vResolverServices.size()]);
            ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
            // Configures the factory's shared service with every registered resolver; if that
            // service is already configured, the call does nothing.
            vProxyService.configure(vResolvers);

            // loadConfiguration runs on each resolver in turn until one reports itself configured;
            // findFirst stops there, so later resolvers are never loaded.
            Optional<ProxyResolver> vResolver = vResolverServices.stream().filter(pResolver -> {
                pResolver.loadConfiguration();
                return pResolver.isConfigured();
            }).findFirst();

            if (vResolver.isPresent()) {
                // The chosen resolver is loaded a second time just before it resolves the URL.
                vResolver.get().loadConfiguration();
                return vResolver.get().resolveProxy(pTestUrl);
            }

            // An empty list, not NO_PROXY, signals that no resolver could be configured.
            return Collections.emptyList();

        case CONFIG_MANUAL:
            return aManualProxy.getHttpProxies();

        case CONFIG_DIRECT:
            return aDirectProxy.getHttpProxies();
        default:
            throw new IllegalArgumentException("Unknown configuration type: " + pType);
        }
    }

    @Override
    public ProxyConfigType getCurrentConfig() {
        return aProxyConfigType;
    }

    private void loadAutoPac(boolean pRefresh) {
        // The first call always looks up a resolver; later calls do so only when pRefresh is true,
        // though the flag is set either way.
        if (!aAutoPacLoaded || pRefresh) {
            Optional<ProxyResolver> vProxyResolver = aFinder.find();
            aAutoProxy.setResolver(vProxyResolver);
        }
        aAutoPacLoaded = true;
    }

    private void loadInternal() {
        // Starts as AUTO. Enabled with config "MANUAL" and a non-empty server gives MANUAL;
        // disabled gives DIRECT; any other enabled case, such as MANUAL with an empty server,
        // stays AUTO.
        ProxyConfig vProxyConfig = ProxyConfig.AUTO;
        boolean vHttpProxyEnabled = getAsBoolean(HTTP_PROXY_ENABLED);

        if (vHttpProxyEnabled) {
            String vHttpConfig = getAsString(HTTP_PROXY_CONFIG);
            String vProxyServer = getAsString(HTTP_PROXY_SERVER);

            if (vHttpConfig.equals(PROPERTY_MANUAL) && (vProxyServer != null && !vProxyServer.isEmpty())) {
                vProxyConfig = new ProxyConfig.Builder(ProxyConfigType.CONFIG_MANUAL).host(vProxyServer)
                        .port(getAsInt(HTTP_PROXY_PORT)).build();
            }
        } else {
            vProxyConfig = ProxyConfig.DIRECT;
        }
        setProxyConfig(vProxyConfig);
    }

    private boolean getAsBoolean(PreferenceKey<Boolean> pPref) {
        // These helpers take qualifier, key and default from the PreferenceKey; a null scope list
        // makes the service search its default lookup order.
        return aPrefService.getBoolean(pPref.getQualifier(), pPref.getKey(), pPref.getDefault(), null);
    }

    private String getAsString(PreferenceKey<String> pPref) {
        return aPrefService.getString(pPref.getQualifier(), pPref.getKey(), pPref.getDefault(), null);
    }

    private int getAsInt(PreferenceKey<Integer> pPref) {
        return aPrefService.getInt(pPref.getQualifier(), pPref.getKey(), pPref.getDefault(), null);
    }

    @Override
    public boolean save() {
        // Before configure nothing has been written to aPrefs, so there is nothing to flush.
        if (!aInititated) {
            aLogger.debug("No configured proxy settings to save in the proxy service.");
            return false;
        }

        try {
            // Store saved settings
            aPrefs.flush();
            return true;
        } catch (BackingStoreException pEx) {
            aLogger.info("Failed to persist proxy settings! " + pEx.getMessage());
            return false;
        }
    }

    private void checkConfigured() {
        Preconditions.checkState(aInititated, "proxy service has not been configured");
    }

    @Override
    public void proxyLoginFailed(String pHost, int pPort, String pScheme) {
        aLogger.debug("Proxy login failed");
        // Feeds the authenticator's reuse limit; with the entry removed below, the next challenge
        // for this host goes to the login dialog.
        aAutoLoginAttemptCounter++;

        // A null site means the host name is resolved, so the key matches the IP-based key stored
        // by the authenticator.
        ProxyHost vProxyHost = getProxyHost(pHost, null, pPort, pScheme);
        ProxyCredentials vRemove = getProxyCredentialsMap().remove(vProxyHost);
        if (vRemove != null) {
            aLogger.debug("Proxy credentials removed for " + vProxyHost);
        }
    }

    /**
     * Fetches the proxy credentials from an internal cache. No interaction with the end user.
     */
    @Deprecated
    public synchronized ProxyCredentials getProxyCredentialsNonBlocking(String pHost,int pPort, String pScheme) {
        aLogger.debug("Requesting proxy credentials");
        // Read-only cache lookup; returns null on a miss and never asks the user.
        ProxyHost vProxyHost = getProxyHost(pHost, null, pPort, pScheme);
        ProxyCredentials vProxyCredentials = getProxyCredentialsMap().get(vProxyHost);

        if (vProxyCredentials != null) {
            aLogger.debug(FOUND_PROXY_CREDENTIALS, vProxyHost);
        } else {
            aLogger.warn("Didn't find any proxy credentials, but won't ask user since running non blocking");
        }
        return vProxyCredentials;
    }

    /**
     * Fetches the proxy credentials from an internal cache, asking the user if none are cached.
     */
    @Deprecated
    public synchronized ProxyCredentials getProxyCredentialsBlocking(String pHost, int pPort, String pScheme) {
        aLogger.debug("Requesting proxy credentials");
        ProxyHost vProxyHost = getProxyHost(pHost, null, pPort, pScheme);
        ProxyCredentials vCredentials = getProxyCredentialsMap().get(vProxyHost);

        // On a miss the provider is asked, which may show a dialog. The credentials it returns are
        // not cached here and do not count toward the dialog limit; they are cached only if the
        // caller passes them to proxyLoginSucceed.
        if (vCredentials == null) {
            aLogger.debug("No proxy credentials found. Requesting from user.");
            ProxyLoginData vLoginData = aProxyLoginProvider != null ? aProxyLoginProvider.getProxyLoginData() : null;

            if (vLoginData != null && !vLoginData.isCancelled()) {
                vCredentials = new DefaultProxyCredentials(vProxyHost, vLoginData.getLoginName(),
                        vLoginData.getLoginPassword());
                aLogger.debug("Got proxy credentials from user.");
            } else {
                aLogger.debug("Proxy log in dialog cancelled by user.");
            }

        } else {
            aLogger.debug(FOUND_PROXY_CREDENTIALS, vProxyHost);
        }

        return vCredentials;
    }

    /**
     * Lazy creation; lookups depend on ProxyHost equals and hashCode.
     */
    private Map<ProxyHost, ProxyCredentials> getProxyCredentialsMap() {
        if (aProxyCredentialsMap == null) {
            aProxyCredentialsMap = new HashMap<>();
        }
        return aProxyCredentialsMap;
    }

    public void proxyLoginSucceed(ProxyCredentials pProxyCredentials) {
        // Success resets the failure count, so cached credentials can be reused again.
        aAutoLoginAttemptCounter = 0;
        aLogger.debug("Proxy login success");

        if (pProxyCredentials != null) {
            aLogger.debug("Saving proxy credentials for {}", pProxyCredentials.getProxyHost());
            // Stored under the credentials' own host, replacing any earlier entry for that key.
            getProxyCredentialsMap().put(pProxyCredentials.getProxyHost(), pProxyCredentials);
        }
    }

    @Override
    public void addSuppressedClass(String pName) {
        aLogger.debug("Suppressing proxy login dialogs for class: " + pName);
        // Compared by exact class name against each stack frame; duplicates are kept and do no
        // harm.
        aSuppressedCallers.add(pName);
    }

    @Override
    public void clearAllProxyCredentials() {
        // Later challenges then fall through to the login dialog, within the dialog limit.
        getProxyCredentialsMap().clear();
        aLogger.debug("Proxy credentials cache cleared");
    }

	/**
	 * An Authenticator that is not only used for returning proxy login information but also for handling unsuccessful login attempts.<br>
	 * <br>
	 */
	private class MAProxyServiceAuthenticator extends Authenticator {
		
		/**
		 * Order of sources: cached credentials within the reuse limit, then nothing for suppressed
		 * callers, then the login provider within the dialog limit. Returning null leaves the
		 * request unauthenticated.
		 */
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Only proxy challenges are handled; origin-server challenges get null so that other
			// mechanisms can deal with them.
			if (RequestorType.SERVER == getRequestorType()) {
				aLogger.debug("Ignoring proxy authentication for requestor type {}", getRequestorType().name());
				return null;
			}
			
			aLogger.debug("Proxy password authorization is needed:");
			aLogger.debug("\tHost: {}", getRequestingHost());
			aLogger.debug("\tSite: {}", getRequestingSite());
			aLogger.debug("\tPort: {}", getRequestingPort());
			aLogger.debug("\tProtocol: {}", getRequestingProtocol());
			aLogger.debug("\tPrompt: {}", getRequestingPrompt());
			aLogger.debug("\tScheme: {}", getRequestingScheme());
			aLogger.debug("\tURL: {}", getRequestingURL());
			aLogger.debug("\tType: {}", getRequestorType());

			PasswordAuthentication vPasswordAuthentication = null;

			// The site address is passed here, unlike in the cache callers, so the IP comes
			// straight from the challenge when it is available.
			ProxyHost vProxyHost = getProxyHost(getRequestingHost(), getRequestingSite(),
					getRequestingPort(), getRequestingProtocol());
			
			ProxyCredentials vProxyCredentials = null;
			if(vProxyHost != null) {
				vProxyCredentials = getProxyCredentialsMap().get(vProxyHost);
			}
			
			if (vProxyCredentials != null) {
				// Example: the failure counter at 0, 1 or 2 reuses the cache. At 3 the entry is
				// dropped and the counter reset, and the code falls through to the dialog path.
				if (aAutoLoginAttemptCounter <= MAX_NBR_FAILED_AUTO_PROXY_LOGIN_ATTEMPTS) {
					aLogger.debug(FOUND_PROXY_CREDENTIALS, vProxyHost);

					vPasswordAuthentication = new PasswordAuthentication(
							vProxyCredentials.getUserName(),
							vProxyCredentials.getPassword().toCharArray());

				} else {
					aAutoLoginAttemptCounter = 0;
					getProxyCredentialsMap().remove(vProxyHost);
				}
			}

			if (vPasswordAuthentication != null) {
				return vPasswordAuthentication;
			}

			// A suppressed caller returns null without a dialog, even when the dialog budget
			// remains.
			if (isCallerSuppressed()) {
				aLogger.debug("Calling service is listed to suppress login dialogs, will not try to get user input (proxy auth will fail)");
				return vPasswordAuthentication;
			}

			// Fetch real login data from dialog
			ProxyLoginData vLoginData = null;
			// Incremented before the dialog is shown, so a cancelled dialog still uses up an
			// attempt.
			if (aProxyLoginProvider != null && aLoginAttemptCounter <= MAX_NBR_FAILED_PROXY_LOGIN_ATTEMPTS) {
				aLoginAttemptCounter++;
				vLoginData = aProxyLoginProvider.getProxyLoginData();
			} else {
				aLogger.debug("Proxy log in dialog not displayed due to too many attempts");
			}

			if (vLoginData != null && !vLoginData.isCancelled()) {
				aLogger.debug("Saving proxy credentials for {}", vProxyHost);
				// Cached right away, before the proxy accepts the login. If it is rejected,
				// proxyLoginFailed removes the entry again.
				getProxyCredentialsMap().put(vProxyHost, new DefaultProxyCredentials(vProxyHost,
						vLoginData.getLoginName(), vLoginData.getLoginPassword()));

				vPasswordAuthentication = new PasswordAuthentication(vLoginData.getLoginName(),
						vLoginData.getLoginPassword().toCharArray());
			} else {
				aLogger.debug("Proxy log in dialog cancelled by user.");
			}
			// Null here means the dialog was cancelled, blocked by the limit or unavailable
			// because no provider is set.
			return vPasswordAuthentication;
		}
		
		// True if any class on the current call stack is listed as suppressed
		private boolean isCallerSuppressed() {
			// Walks every frame of the current thread and checks each against every suppressed
			// name, so the cost grows with stack depth times list size.
			for (StackTraceElement vStackTraceElement : Thread.currentThread().getStackTrace()) {

				for (String vSuppressed : aSuppressedCallers) {
					if (vSuppressed.equals(vStackTraceElement.getClassName())) {
						return true;
					}
				}

			}
			return false;
		}
	}

    private static <T> List<T> getServices(Class<T> pType) {
        // Looks up by symbolic name rather than through this class's bundle, so it needs that
        // bundle to be installed.
        Bundle vBundle = Platform.getBundle("com.velnenor.swup.network");
        BundleContext vBundleContext = vBundle.getBundleContext();
        List<T> vServiceList = new ArrayList<>();
        try {
            // A null filter selects every service registered under the type's name; a null result
            // means none and gives an empty list.
            ServiceReference<?>[] vServiceReferences = vBundleContext.getServiceReferences(pType.getName(), null);
            if (vServiceReferences != null) {
                for (ServiceReference<?> vServiceReference : vServiceReferences) {
                    Object vService = vBundleContext.getService(vServiceReference);
                    T vServiceObject = pType.cast(vService);
                    vServiceList.add(vServiceObject);
                }
            }
            return vServiceList;
        } catch (InvalidSyntaxException pEx) {
            aLogger.warn("Filter syntax error", pEx);
            // An invalid filter should not occur with a null filter; it is rethrown unchecked so
            // that callers need no catch.
            throw new IllegalArgumentException("OSGi service filter syntax error.", pEx);
        }
    }

    @Override
    public void setPreviousProxySetting(ProxyConfigType pProxyConfigType) {
        // All flags are cleared first, so after a valid call exactly one is true.
        aNoneButtonPreviousSelection = false;
        aWindowsButtonPreviousSelection = false;
        aManualButtonPreviousSelection = false;

        switch (pProxyConfigType) {
            case CONFIG_AUTO:
                aWindowsButtonPreviousSelection = true;
            break;
            case CONFIG_MANUAL:
                aManualButtonPreviousSelection = true;
            break;
            case CONFIG_DIRECT:
                aNoneButtonPreviousSelection = true;
            break;
            default:
                // Reached only for an enum value added later; a null type fails earlier at the
                // switch with a NullPointerException.
                String vErrorMessage = "MAProxyService::setLatestProxySetting: Unknown ProxyConfigType " + pProxyConfigType.toString();
                aLogger.warn(vErrorMessage);
                throw new IllegalArgumentException(vErrorMessage);
        }
    }

    @Override
    public boolean getPreviousProxySetting(ProxyConfigType pProxyConfigType) {
        // True only for the type most recently recorded, which the constructor takes from the
        // stored HTTP config.
        switch (pProxyConfigType) {
            case CONFIG_AUTO:
                return aWindowsButtonPreviousSelection;
            case CONFIG_MANUAL:
                return aManualButtonPreviousSelection;
            case CONFIG_DIRECT:
                return aNoneButtonPreviousSelection;
            default:
                String vErrorMessage = "MAProxyService::getLatestProxySetting: Unknown ProxyConfigType " + pProxyConfigType.toString();
                aLogger.warn(vErrorMessage);
                throw new IllegalArgumentException(vErrorMessage);
        }
    }
}
