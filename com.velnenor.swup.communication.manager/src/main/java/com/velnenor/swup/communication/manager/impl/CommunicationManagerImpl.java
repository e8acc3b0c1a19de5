/*
 * Manages a single active server facade and publishes whether the client is online or offline,
 * along with the reason. createServerFacade builds an ESSConfiguration from stored preferences
 * plus the caller's credentials, obtains a facade from the provider, verifies it, registers it as
 * an OSGi service and posts an online event. The server call methods forward to that facade and
 * then post an online event on success or an offline event on I/O failure; both go through
 * reportNetworkStatus, which also updates the cached aIsOnline flag. isOnline serialises
 * connection probes against facade rebuilds through a one-permit semaphore, and returns the cached
 * flag when another probe or rebuild is already in progress. Event listeners rebuild the facade
 * from the last configuration when proxy settings or the password change.
 */
package com.velnenor.swup.communication.manager.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.IYubiKeyService;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.AuthenticationEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.ConnectionEventBuilder;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.NewPasswordEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ProxySettingsChangedEvent;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.communication.manager.ContentDistCommunicationConfiguration;
import com.velnenor.swup.communication.manager.internal.CommunicationManagerErrorCodes;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ESSFacade;
import com.velnenor.swup.ecs.communication.api.ESSFacadeProvider;
import com.velnenor.swup.ecs.communication.api.ServerInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthority;
import com.velnenor.swup.ecs.communication.api.email.EmailExpiration;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.exception.ProxyAuthenticationException;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Semaphore;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * Facade lifecycle methods and server calls are synchronized on this instance. isOnline,
 * isConnected and the token accessors are not, so isOnline coordinates with createServerFacade
 * only through aPingPermit.
 */
public class CommunicationManagerImpl implements CommunicationManager {

    /**
     * Creates facades for logins, and also runs one-off connection checks and access-info queries
     * when no facade is active.
     */
    private final ESSFacadeProvider aServerProvider;
    /**
     * Null until a createServerFacade call succeeds, and again after shutdown or a failed
     * creation; getActiveServerFacade turns null into an IllegalStateException.
     */
    private ESSFacade aActiveServerFacade;
    /**
     * Set by provideServer when the provider rejects the credentials and cleared when it succeeds;
     * while it is true, isValid returns false without contacting the server.
     */
    private boolean aFailedToAuthenticate;
    /**
     * The configuration of the last creation attempt, kept even when that attempt fails so
     * restartFacade can retry with it; shutdown clears it.
     */
    private ESSConfiguration aCurrentConfiguration;
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String PUBLIC_AREA = "/public";

    private EventListener aProxyEventListener;
    private EventListener aPasswordEventListener;

    /**
     * Cached result of the last status report; isOnline returns it on cache hits and when another
     * probe holds the permit.
     */
    private boolean aIsOnline;
    /**
     * Only ever replaced with a new cause, never cleared, so after an online event it still holds
     * the cause of the most recent offline state.
     */
    private Optional<OfflineEvent.Cause> aOfflineCause = Optional.empty();
    /**
     * One permit shared by isOnline probes and createServerFacade, so a probe never runs while the
     * facade is being rebuilt and vice versa.
     */
    private final Semaphore aPingPermit = new Semaphore(1);
    /**
     * False until the first uncached probe; resetOnlineCache sets it back to false so the next
     * cached isOnline call probes again.
     */
    private boolean aInitialized;
    /**
     * Created lazily by getJwtToken and replaced by setJwtToken.
     */
    private IYubiKeyToken aJwtToken = null;

    /**
     * This class is the entrance for ESS
     * communication.
     * @param pServerProvider is the provider for the server
     */
    public CommunicationManagerImpl(ESSFacadeProvider pServerProvider) {
        // Must be assigned before any facade or probe work, since every path that contacts the
        // server goes through this provider.
        aServerProvider = pServerProvider;
        // Registers the proxy and password listeners right away, so those events are handled even
        // before the first login.
        initListeners();
    }

    private void initListeners() {
        // When the event service cannot be found, setup is skipped; createServerFacade calls this
        // method again, so listeners are attached on a later login once the service is available.
        EventService vEventService = getEventService();
        if (vEventService == null) {
            return;
        }
        // Removing before adding keeps exactly one registration per listener, because this method
        // runs from the constructor and on every createServerFacade; the getters return the same
        // cached instances, so removal matches the earlier registration.
        vEventService.removeEventListener(getProxyEventListener());
        vEventService.removeEventListener(getPasswordEventListener());
        vEventService.addEventListener(getProxyEventListener(), ProxySettingsChangedEvent.class);
        vEventService.addEventListener(getPasswordEventListener(), NewPasswordEvent.class);
    }

    /**
     * Rebuilds the facade from the stored configuration. Any login or I/O failure is logged and
     * swallowed, because callers are event handlers and changePassword, which need not fail
     * themselves.
     */
    private synchronized void restartFacade() {
        if (aCurrentConfiguration == null) {
            aLogger.error("Attempt to restart facade, but configuration was null.");
            return;
        }

        try {
            // The getters are evaluated before createServerFacade runs shutdown, which nulls
            // aCurrentConfiguration, so the old values are captured first and a new configuration
            // is then built from them.
            createServerFacade(aCurrentConfiguration.getUsername(),
                               aCurrentConfiguration.getPassword(),
                               aCurrentConfiguration.getAccessPath(),
                               aCurrentConfiguration.getUseAuthentication());
        } catch (AuthorizationException pEx) {
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_009,
                    "Failed to login to ESS after changing proxy settings", pEx);
        } catch (IOException pEx) {
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_010,
                    "Failed to start ESS facade after changing proxy settings", pEx);
        }
    }

    /**
     * Always returns holding the single permit: immediately if it is free, otherwise after
     * blocking until a probe or another rebuild releases it. createServerFacade releases it in its
     * finally block.
     */
    private void waitForOngoingRequests() {
        try {
            if (!aPingPermit.tryAcquire()) {
                aLogger.debug("About to shutdown ESS facade. Waiting for semaphore.");
                // Only logs when the permit was busy, so the debug line shows that a probe delayed
                // the rebuild.
                aPingPermit.acquire();
            }
        } catch (InterruptedException e) {
            aLogger.debug("Interrupted while waiting for ongoing requests");
            // acquire threw without taking the permit, so it is taken uninterruptibly to keep the
            // release in createServerFacade balanced; the interrupt flag is then restored for the
            // caller.
            aPingPermit.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void createServerFacade(String pUserName,
                                                String pPassword,
                                                String pAccessPath,
                                                boolean pUseAuthentication)
        throws AuthorizationException, IOException {

        // Re-registering here attaches the listeners when the event service was not available at
        // construction.
        initListeners();

        try {
            // Blocks until any running isOnline probe completes, so the probe never sees a facade
            // that is half shut down.
            waitForOngoingRequests();

            // shutdown also clears aCurrentConfiguration, so the new configuration must be
            // assigned after this call.
            shutdown();

            // Assigned before the provider is called, so a failed login still leaves these
            // credentials available to a later restartFacade.
            aCurrentConfiguration = initServerConfig(pUserName, pPassword, pAccessPath, pUseAuthentication);

            aActiveServerFacade = provideServer(aCurrentConfiguration);
            // verifyConnection can throw AuthorizationException, IOException or a runtime
            // exception after the facade is already assigned; the catch blocks below shut down
            // that facade.
            aActiveServerFacade.verifyConnection();

            // Registration and the online event happen only after verification passes, so other
            // bundles never see a facade that failed its check.
            registerFacade(aActiveServerFacade);

            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());

        } catch (RuntimeException pEx) {
            //Facade was shutdown when exception is thrown.
            if (aActiveServerFacade != null) {
                // Shuts down a facade that was created but failed verification or registration.
                // aCurrentConfiguration is left set so a later restart can retry.
                aActiveServerFacade.shutdown();
            }
            aActiveServerFacade = null;
            aLogger.error("The active Facade has been shutdown", pEx);
            throw pEx;
        } catch (AuthorizationException pEx) {
            //Password expired, login suceeded. Facade is usable. No attempt should be made to
            //create a new one.
            if (pEx.isPasswordExpired()) {
                // An expired password is rethrown with the facade left as it is: it is not
                // registered and no status event is posted. When provideServer itself threw, the
                // field is still null from the earlier shutdown.
                throw pEx;
            }
            //Facade was shutdown when exception is thrown.
            if (aActiveServerFacade != null) {
                aActiveServerFacade.shutdown();
            }
            // Other login failures leave no active facade and post no status event; the caller
            // decides how to report the failed login.
            aActiveServerFacade = null;
            throw pEx;
        } catch (IOException pEx) {
            //Facade was shutdown when exception is thrown.
            if (aActiveServerFacade != null) {
                aActiveServerFacade.shutdown();
            }
            aActiveServerFacade = null;
            // An I/O failure is the only creation failure that marks the client offline, with
            // cause Connection_Lost.
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        } finally {
            // Balances the permit taken by waitForOngoingRequests on every path, including
            // rethrown exceptions.
            aPingPermit.release();
        }
    }

    private void registerFacade(ESSFacade pServerFacade) {
        // Registers the facade as an OSGi ESSFacade service using this bundle's context, and hands
        // the resulting registration to the facade through setShutdownHook.
        BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        ServiceRegistration<?> vServiceRegistration =
                vOsGiServiceLookUp.registerService(pServerFacade, ESSFacade.class);
        pServerFacade.setShutdownHook(vServiceRegistration);
    }

    @Override
    public void resetOnlineCache() {
        // Clearing the flag forces the next isOnline(true, ...) call to probe the server instead
        // of returning the cached value.
        aInitialized = false;
        // Other components can re-check connectivity through this event. Unlike sendEvent, this
        // line does not check whether the event service lookup returned null.
        getEventService().postEvent(new CheckServerConnectionEvent());
    }

    /** {@inheritDoc} */
    @Override
    public boolean isOnline(boolean pUseCache) {
        // Defaults to probing the public area, which needs no credentials.
        return isOnline(pUseCache, true);
    }

    @Override
    public boolean isOnline(boolean pUseCache, boolean pPublicArea) {
        try {
            // If the permit is free, this thread either probes or returns the cached flag. If it
            // is busy, acquire blocks until the running probe or rebuild finishes, and the flag it
            // left behind is returned.
            if (aPingPermit.tryAcquire()) {
                // Probes when caching is off or no probe has run since construction or
                // resetOnlineCache. Example: isOnline(true) right after resetOnlineCache probes
                // once, and later cached calls return aIsOnline directly.
                if (!pUseCache || !aInitialized) {
                    // Set before probing, so a probe that throws still counts as the initial
                    // probe, and later cached calls return the flag set by
                    // handleConnectionException.
                    aInitialized = true;
                    testConnection(pPublicArea);
                } else {
                    // The finally block still releases the permit on this early return.
                    return aIsOnline;
                }
            } else {
                aPingPermit.acquire();
            }

        } catch (InterruptedException e) {
            aLogger.debug("Interrupted wait for ping");
            // The interrupted acquire did not take the permit, so it is taken here to balance the
            // release in finally.
            aPingPermit.acquireUninterruptibly();
            Thread.currentThread().interrupt();
            return aIsOnline;
        } catch (AuthorizationException | IOException pEx) {
            // Maps a login or I/O failure to a status and event; aIsOnline can end up true when
            // only the password has expired.
            handleConnectionException(pEx);
            return aIsOnline;
        } finally {
            aPingPermit.release();
        }

        return aIsOnline;
    }

    /**
     * Chooses between three probes. With no active non-loopback interface it only reports a change
     * to offline. With an existing facade and a private-area request it verifies that facade.
     * Otherwise it asks the provider to verify a temporary configuration with no credentials.
     */
    private void testConnection(boolean pPublicArea) throws AuthorizationException, IOException {
        if (!isConnected()) {
            // No event is posted when the state was already offline, so repeated probes without a
            // network do not flood listeners.
            if (aIsOnline) {
                reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            }
        } else if (aActiveServerFacade != null && !pPublicArea) {
            aLogger.debug("Testing connection with existing facade");
            aActiveServerFacade.verifyConnection();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
        } else {
            aLogger.debug("Testing connection with a new temporarily created facade");
            // Built from preferences with no username, password or access path and with
            // authentication off; it is never kept as aCurrentConfiguration.
            ESSConfiguration vConfig = initServerConfig();
            if (pPublicArea) {
                // Directs the check at the public area so it can succeed without credentials.
                vConfig.setAccessPath(PUBLIC_AREA);
            }
            aServerProvider.verifyConnection(vConfig);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
        }
    }

    /**
     * Sets aIsOnline and aOfflineCause first, then posts the matching event. The online event
     * leaves aOfflineCause untouched, so an expired password ends as online with cause
     * Authentication.
     */
    private void handleConnectionException(Exception pEx) {
        if (pEx instanceof AuthorizationException vEx) {
            // The proxy check sits inside the AuthorizationException branch, so it only applies to
            // proxy failures of that type, and it must precede the password-expiry check to get
            // the Proxy_Issue cause.
            if (pEx instanceof ProxyAuthenticationException) {
                aIsOnline = false;
                aOfflineCause = Optional.of(OfflineEvent.Cause.Proxy_Issue);

            } else if (vEx.isPasswordExpired()) {
                // An expired password still means the server was reached and accepted the login,
                // so the client counts as online.
                aIsOnline = true;
                aOfflineCause = Optional.of(OfflineEvent.Cause.Authentication);

            } else {
                aIsOnline = false;
                aOfflineCause = Optional.of(OfflineEvent.Cause.Authentication);
            }

            if (aIsOnline) {
                reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            } else {
                // The Optional was set on both offline branches above, so get cannot fail here.
                reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(aOfflineCause.get()));
            }

        } else if (pEx instanceof IOException) {
            aIsOnline = false;
            aOfflineCause = Optional.of(OfflineEvent.Cause.Connection_Lost);
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
        } else {
            // Any other exception type leaves the cached status and cause unchanged and posts no
            // event.
            aLogger.error("Tried to handle exception, but didn't know the type", pEx);
        }
    }

    private static ESSConfiguration initServerConfig() {
        // Used for probes and access-info queries that need no login.
        return initServerConfig(null, null, null, false);
    }

    private static ESSConfiguration initServerConfig(String pUserName,
                                                     String pPassword,
                                                     String pAccessPath,
                                                     boolean pUseAuthentication) {
        // Preferences are read on every call, so host, port and timeout changes apply to the next
        // facade creation or probe without a restart.
        ESSConfiguration vFacadeConfiguration = new ESSConfiguration();

        PreferenceStorage vPreferenceStore = PreferenceStorageProvider.getStorageService();
        String vEveHost = vPreferenceStore.getStringValue(ContentDistCommunicationConfiguration.HOST_KEY);
        int vEvePort = vPreferenceStore.getIntegerValue(ContentDistCommunicationConfiguration.PORT_KEY);
        String vScheme = vPreferenceStore.getStringValue(ContentDistCommunicationConfiguration.SCHEME);
        String vWebServicePath = vPreferenceStore
                .getStringValue(ContentDistCommunicationConfiguration.WEB_SERVICE_PATH);

        int vConnectionTimeout = vPreferenceStore
                .getIntegerValue(ContentDistCommunicationConfiguration.CONNECT_TIMEOUT);
        int vMaxNbrConnections = vPreferenceStore
                .getIntegerValue(ContentDistCommunicationConfiguration.MAX_NBR_CONNECTIONS);
        int vReadTimeout = vPreferenceStore
                .getIntegerValue(ContentDistCommunicationConfiguration.READ_TIMEOUT);
        long vTokenValidationInterval = vPreferenceStore.getLongValue(ContentDistCommunicationConfiguration.TOKEN_VALIDATION_INTERVAL);

        vFacadeConfiguration.setUsername(pUserName);
        vFacadeConfiguration.setPassword(pPassword);
        vFacadeConfiguration.setAccessPath(pAccessPath);
        vFacadeConfiguration.setHost(vEveHost);
        vFacadeConfiguration.setPort(vEvePort);
        vFacadeConfiguration.setScheme(vScheme);
        vFacadeConfiguration.setWebservicePath(vWebServicePath);
        vFacadeConfiguration.setConnectionTimeout(vConnectionTimeout);
        vFacadeConfiguration.setMaxNbrConnections(vMaxNbrConnections);
        // The READ_TIMEOUT preference is what sets the socket timeout.
        vFacadeConfiguration.setSocketTimeout(vReadTimeout);
        vFacadeConfiguration.setUseAuthentication(pUseAuthentication);
        vFacadeConfiguration.setTokenValidationInterval(vTokenValidationInterval);

        return vFacadeConfiguration;
    }

    /**
     * Wraps the provider call so aFailedToAuthenticate reflects the result of the latest login
     * attempt; I/O and runtime failures leave the flag unchanged.
     */
    private ESSFacade provideServer(ESSConfiguration pFacadeConfiguration)
            throws AuthorizationException, IOException {
        try {
            ESSFacade vServer = aServerProvider.provideServer(pFacadeConfiguration);
            aFailedToAuthenticate = false;
            return vServer;
        } catch (AuthorizationException pEx) {
            aFailedToAuthenticate = true;
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized ECSFileChunkListRepresentation getFileChunkList(String pFileResource)
            throws EntityNotFoundException, BadRequestException, IOException,
            AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            // getActiveServerFacade throws IllegalStateException before any request when no facade
            // exists, and no status event is posted in that case.
            ECSFileChunkListRepresentation vReturn = getActiveServerFacade().getFileChunkList(pFileResource);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vReturn;
        } catch (IOException pEx) {
            // Only I/O failures change the status; other declared exceptions propagate and leave
            // the cached status as it was.
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized ECSSoftwareServiceRepresentation listSoftwareService(String pServiceId,
                                                                             Link pLink,
                                                                             boolean pIgnoreObsolete)
             throws EntityNotFoundException, IOException, BadRequestException,
             AuthorizationException, IllegalStateException, DeniedAccessException,
             EntityObsoleteException, EnvironmentConfigurationException {
        try {
            ECSSoftwareServiceRepresentation vReturn = getActiveServerFacade().listSoftwareService(pServiceId,
                                                                                                   pLink,
                                                                                                   pIgnoreObsolete);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vReturn;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        } catch (AuthorizationException pEx) {
            // This call and getTrackInfoList also post an AuthenticationEvent on login failures;
            // the other forwarding methods post nothing for them.
            reportNetworkStatus(new AuthenticationEvent());
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized List<ECSSoftwareServiceInfoRepresentation> getTrackInfoList(String pServiceId,
                                                                                    Link pTrackLink)
            throws EntityNotFoundException, IOException, BadRequestException, AuthorizationException,
            IllegalStateException, DeniedAccessException {
        try {
            List<ECSSoftwareServiceInfoRepresentation> vReturn = getActiveServerFacade().getTrackInfoList(pServiceId,
                                                                                                          pTrackLink);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vReturn;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        } catch (AuthorizationException pEx) {
            reportNetworkStatus(new AuthenticationEvent());
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized ECSProductServiceRepresentation listProductService(String pProductServiceId, Link pLink)
            throws EntityNotFoundException, IOException, BadRequestException,
            AuthorizationException, IllegalStateException, DeniedAccessException, EnvironmentConfigurationException {
        try {
            // Same pattern as the other forwarding methods: online event on success, offline
            // Connection_Lost on IOException, anything else rethrown without an event.
            ECSProductServiceRepresentation vReturn = getActiveServerFacade().listProductService(pProductServiceId, pLink);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vReturn;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized ECSMatchResult match(Map<String, String> pMatchParams) throws IOException, BadRequestException,
            AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            ECSMatchResult vReturn = getActiveServerFacade().match(pMatchParams);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vReturn;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized List<ECSAbstractServiceInfoRepresentation> predownloadMatch(Map<String, String> pMatchParams)
            throws IOException, BadRequestException, AuthorizationException, IllegalStateException,
            DeniedAccessException {
        try {
            // Returns the facade's list as is, with no filtering.
            List<ECSAbstractServiceInfoRepresentation> vReturn = getActiveServerFacade().predownloadMatch(pMatchParams);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vReturn;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    @Override
    public synchronized List<ECSAbstractServiceInfoRepresentation> searchServices(String pModelId, String pQuery)
            throws IOException, BadRequestException, IllegalArgumentException, AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            // IllegalArgumentException from the facade propagates without a status event.
            List<ECSAbstractServiceInfoRepresentation> vReturn = getActiveServerFacade().searchServices(pModelId, pQuery);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vReturn;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized ECSProductContainer listProducts(String pLocalProductStorageLastModified)
            throws IOException, BadRequestException, AuthorizationException, IllegalStateException,
            DeniedAccessException {
        try {
            // The local last-modified value is passed through so the facade can tell the server
            // which product data the caller already holds.
            ECSProductContainer vProductInfoRepresentation = getActiveServerFacade().listProducts(
                    pLocalProductStorageLastModified);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vProductInfoRepresentation;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized ECSSecurityStateContainer listSecurityStates(String pLocalProductStorageLastModified)
            throws IOException, BadRequestException, AuthorizationException, IllegalStateException,
            DeniedAccessException {
        try {
            // The interface name differs from the facade method: listSecurityStates forwards to
            // getSecurityStates.
            ECSSecurityStateContainer vECSSecurityStateContainer =
                    getActiveServerFacade().getSecurityStates(pLocalProductStorageLastModified);
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vECSSecurityStateContainer;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized ServerInfo getEnvironmentInfo() throws EntityNotFoundException, BadRequestException,
            IOException, AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            ServerInfo vReturn = getActiveServerFacade().getEnvironmentInfo();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vReturn;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized List<UserAuthority> getUserAuthorities() throws IOException, EntityNotFoundException,
            BadRequestException, AuthorizationException, IllegalStateException, DeniedAccessException {
        try {
            // The interface name differs from the facade method: getUserAuthorities forwards to
            // getUserAuthority.
            List<UserAuthority> vAuthorities = getActiveServerFacade().getUserAuthority();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            return vAuthorities;
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    @Override
    public synchronized void changePassword(String pNewPassword) throws
            EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException, IllegalStateException, IOException {
        // Tries to rebuild from the stored configuration first; if that fails or there is no
        // configuration, the next call throws IllegalStateException.
        if (aActiveServerFacade == null) {
            restartFacade();
        }
        try {
            getActiveServerFacade().changePassword(pNewPassword);
            //Set the new password so consecutive restarts will use the new password.
            aCurrentConfiguration.setPassword(pNewPassword);
            // Swaps the facade for one logged in with the new credentials; a failed login here is
            // only logged, and the online event below is still posted.
            restartFacade();
            reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
        } catch (IOException pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void shutdown() {
        // Cleared even when no facade exists, so restartFacade has nothing to rebuild from until
        // the next createServerFacade.
        aCurrentConfiguration = null;
        if (aActiveServerFacade != null) {
            aActiveServerFacade.shutdown();
            aActiveServerFacade = null;
            aLogger.info("The active Facade has been shutdown");
        } else {
            aLogger.debug("No Server instance found, will not attempt to shutdown");
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean isValid() {
        // Returns false without contacting the server when there is no facade or the last login
        // attempt failed.
        if (aActiveServerFacade != null && !aFailedToAuthenticate) {
            try {
                getActiveServerFacade().verifyConnection();
                reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
            } catch (Exception pEx) {
                reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
                aLogger.error(CommunicationManagerErrorCodes.EC_BC_011, pEx.getMessage(), pEx);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Updates the cached status before posting, so listeners that call isOnline(true) during the
     * event already see the new value.
     */
    private void reportNetworkStatus(AbstractEvent pEvent) {
        setCachedStatus(pEvent);
        sendEvent(pEvent);
    }

    private void sendEvent(AbstractEvent pEvent) {
        EventService vEventService = getEventService();
        // Without an event service the event is dropped silently, while the cached status set by
        // the caller still changes.
        if (vEventService != null) {
            if (pEvent instanceof AbstractConnectionEvents vEvent) {
                aLogger.info("Sending " + vEvent.getLabel() + " Event");
            }

            vEventService.postEvent(pEvent);
        }
    }

    private void setCachedStatus(AbstractEvent pEvent) {
        // Only online and offline events change the flag; other events, such as
        // AuthenticationEvent, are posted without touching the cache.
        if (pEvent instanceof OnlineEvent) {
            aIsOnline = true;
        } else if (pEvent instanceof OfflineEvent vEvent) {
            aIsOnline = false;
            // An online event leaves this cause in place, so getOfflineReason can still report it
            // after the client reconnects.
            aOfflineCause = Optional.of(vEvent.getCause());
        }
    }

    private EventService getEventService() {
        // Looked up on each call, so a service that appears or goes away later is picked up.
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

    private IYubiKeyService getYubiKeyService() {
        return LookupServices.getServiceFromBundle(getClass(), IYubiKeyService.class);
    }

    /**
     * Single guard for every forwarded call: logs and throws IllegalStateException when there is
     * no active facade.
     */
    private ESSFacade getActiveServerFacade() throws IllegalStateException {
        if (aActiveServerFacade == null) {
            String vErrorMessage = "You must login before communicating with the server";
            aLogger.error(CommunicationManagerErrorCodes.EC_BC_008, vErrorMessage);
            throw new IllegalStateException(vErrorMessage);
        }
        return aActiveServerFacade;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized ESSConfiguration getCurrentConfiguration() {
        // Callers get a new ESSConfiguration built from the current one, not the stored instance;
        // the result is null before login or after shutdown.
        return aCurrentConfiguration != null ? new ESSConfiguration(aCurrentConfiguration) : null;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized AccessInfo getAccessInfo() throws EntityNotFoundException, BadRequestException,
            AuthorizationException, DeniedAccessException, IOException {
        try {
            ESSConfiguration vConfig;
            // Without a login, a temporary unauthenticated configuration lets the provider fetch
            // access info directly; only this branch posts an online event on success.
            if (aActiveServerFacade == null) {
                vConfig = initServerConfig();
                AccessInfo vAccessInfo = aServerProvider.getAccessInfo(vConfig);

                reportNetworkStatus(ConnectionEventBuilder.createOnlineEvent());
                return vAccessInfo;
            }
            return aActiveServerFacade.getAccessInfo();
        } catch (Exception pEx) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
            throw pEx;
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized PasswordExpiration getPasswordExpiration() throws AuthorizationException {
        // Neither expiration query posts a status event; both throw IllegalStateException when no
        // facade exists.
        return getActiveServerFacade().getPasswordExpiration();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized EmailExpiration getEmailExpiration() throws AuthorizationException, IllegalStateException {
        return getActiveServerFacade().getEmailExpiration();
    }

    /**
     * Created once and cached, so initListeners can remove the same instance it added earlier.
     */
    private EventListener getProxyEventListener() {
        if (aProxyEventListener == null) {
            aProxyEventListener = createProxyEventListener();
        }
        return aProxyEventListener;
    }

    private EventListener createProxyEventListener() {
        return new EventListener(1) {
            @Override
            public void handleEvent(Event pEvent) {
                if (pEvent instanceof ProxySettingsChangedEvent) {
                    // Any proxy settings change rebuilds the facade with the stored credentials,
                    // so new connections use the new proxy.
                    restartFacade();
                }
            }
        };
    }

    private EventListener getPasswordEventListener() {
        if (aPasswordEventListener == null) {
            aPasswordEventListener = createPasswordEventListener();
        }
        return aPasswordEventListener;
    }

    private EventListener createPasswordEventListener() {
        return new EventListener(1) {
            @Override
            public void handleEvent(Event pEvent) {
                // Ignored before the first login or after shutdown, when no configuration exists.
                if (pEvent instanceof NewPasswordEvent vEvent && aCurrentConfiguration != null) {
                    String vOldPassword = aCurrentConfiguration.getPassword();
                    String vNewPassword = vEvent.getPassword();

                    // Restarts only for a real change. Example: a stored password "a" with an
                    // event carrying "a" is ignored, while an event carrying "b" stores "b" and
                    // rebuilds the facade.
                    if (vNewPassword != null
                            && !vNewPassword.isEmpty()
                            && !vNewPassword.equals(vOldPassword)) {
                        aCurrentConfiguration.setPassword(vNewPassword);
                        restartFacade();
                    }
                }
            }
        };
    }

    @Override
    public boolean isConnected() {
        aLogger.debug("Searching for enabled network interfaces");
        try {
            // Checks only local interface state and never contacts the server.
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();

                // The first interface that is up and is not loopback is enough. Example: with only
                // a loopback interface up, the loop ends and the method returns false.
                if (!networkInterface.isLoopback() && networkInterface.isUp()) {
                    aLogger.debug("Enabled network interface found");
                    return true;
                }
            }
        } catch (SocketException e) {
            // An error while listing interfaces is treated as having no network.
            aLogger.error("Recieved socket exception when checking network interfaces", e);
        }

        aLogger.debug("Enabled network interface NOT found");
        return false;
    }

    @Override
    public Optional<OfflineEvent.Cause> getOfflineReason() {
        // Empty only until the first offline state; after that it keeps the most recent cause,
        // even while online.
        return aOfflineCause;
    }

    @Override
    public IYubiKeyToken getJwtToken() {
        if (aJwtToken == null) {
            // Lazily asks the token service for an empty token, so callers always get a non-null
            // token unless that service is missing.
            aJwtToken = getYubiKeyService().createEmptyToken();
        }
        return aJwtToken;
    }

    @Override
    public void setJwtToken(IYubiKeyToken pJwtToken) {
        IYubiKeyToken vOldToken = aJwtToken;
        aJwtToken = pJwtToken;
        // The previous token is marked invalid only when it actually held a token, and only after
        // the field already points to the replacement.
        if (vOldToken != null && vOldToken.hasToken()) {
            vOldToken.setInvalid(ServiceResultType.YUBIKEY_TOKEN_IS_INVALID);
        }
    }

    @Override
    public String getAccessToken(String pOTP, String pClientInstallId) throws Exception {
        try {
            // Rethrows the listed exceptions unchanged and posts no status event, unlike the data
            // calls.
            return getActiveServerFacade().getAccessToken(pOTP, pClientInstallId);
        } catch (EntityNotFoundException | BadRequestException | AuthorizationException
                | DeniedAccessException | IllegalStateException | IOException pEx) {
            throw pEx;
        }
    }

    @Override
    public void validateAccessToken(String pAccessToken, String pClientInstallId) throws Exception {
        try {
            // Same passthrough as getAccessToken: no status events, and any exception from the
            // facade reaches the caller.
            getActiveServerFacade().validateAccessToken(pAccessToken, pClientInstallId);
        } catch (EntityNotFoundException | BadRequestException | AuthorizationException
                | DeniedAccessException | IllegalStateException | IOException pEx) {
            throw pEx;
        }
    }

    @Override
    public SakeAuthenticateResponse sakeAuthenticate(String pAccessToken,
                                                     String pClientInstallId,
                                                     String pPurpose,
                                                     byte[] pChallengeData)
            throws Exception {
        try {
            // The challenge bytes are passed to the facade as given.
            return getActiveServerFacade().sakeAuthenticate(pAccessToken, pClientInstallId, pPurpose, pChallengeData);
        } catch (EntityNotFoundException | BadRequestException | AuthorizationException
                | DeniedAccessException | IllegalStateException | IOException pEx) {
            throw pEx;
        }
    }

    @Override
    public SignedRemoteUnlockResponse signedRemoteUnlock(String pAccessToken,
                                                         String pClientInstallId,
                                                         String pImei,
                                                         ProdModeType pProdModetype,
                                                         byte[] pSysteminfo)
            throws Exception {
        try {
            // Forwards the device details unchanged; exceptions propagate without a status event.
            return getActiveServerFacade().signedRemoteUnlock(pAccessToken,
                                                              pClientInstallId,
                                                              pImei,
                                                              pProdModetype,
                                                              pSysteminfo);
        } catch (EntityNotFoundException | BadRequestException | AuthorizationException
                | DeniedAccessException | IllegalStateException | IOException pEx) {
            throw pEx;
        }
    }

    @Override
    public SimlockSignatureResponse simlockSignature(String pAccessToken,
                                                     String pClientInstallId,
                                                     String pImei,
                                                     SecsUnit[] pSourceUnits)
            throws Exception {
        try {
            // The array of source units is passed to the facade as given.
            return getActiveServerFacade().simlockSignature(pAccessToken, pClientInstallId, pImei, pSourceUnits);
        } catch (EntityNotFoundException | BadRequestException | AuthorizationException
                | DeniedAccessException | IllegalStateException | IOException pEx) {
            throw pEx;
        }
    }

    @Override
    public String requestEmailVerificationToken() {
        try {
            // This method does not propagate the listed exceptions: I/O failures mark the client
            // offline and the others are logged, and both fall through to the empty-string return.
            return getActiveServerFacade().requestEmailVerificationToken();
        } catch (IOException e) {
            reportNetworkStatus(ConnectionEventBuilder.createOfflineEvent(OfflineEvent.Cause.Connection_Lost));
        } catch (EntityNotFoundException | BadRequestException | AuthorizationException
                | DeniedAccessException | IllegalStateException | UnsupportedOperationException pEx) {
            aLogger.error("Exception thrown when requesting email verification token.", pEx);
        }
        // Reached only after a caught failure; exception types not listed above still propagate.
        return "";
    }
}
