package com.velnenor.cs.ma.fc.core.startup;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent;
import com.velnenor.cs.ma.download.product.ProductSynchronizer;
import com.velnenor.cs.ma.download.securitystate.SecurityStateSynchronizer;
import com.velnenor.cs.ma.fc.core.login.CoreUserRegistrator;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.core.login.LoginFactory;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.filesystem.FileSystemHelper;
import com.velnenor.swup.network.connection.ConnectionTesterFactory;
import com.velnenor.swup.network.proxy.ProxyLoginDataProvider;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;

import java.io.File;
import java.net.URL;
import java.util.Optional;

/**
 * Starts the core and leads a session through its steps: network set-up, login
 * ({@link #startPreLogin()}), {@link #startPostLogin(LoginContext, ProgressMonitor)},
 * {@link #postLoginSynchronize(HttpFileDownloaderFactory, ProgressMonitor)} and
 * {@link #endCoreSession(boolean, boolean)}.
 */
public class CoreStarter {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String PRODUCTS_FILE = "products.json";
    private static final String SECURITY_STATES_FILE = "securitystates.json";

    private final CommunicationManager aCommunicationManager;
    private final ApplicationEnvironment aApplicationEnvironment = new ApplicationEnvironment();
    private LoginContext aLoginContext;

    /**
     * @param pCommunicationManager the manager that holds the backend session
     */
    public CoreStarter(CommunicationManager pCommunicationManager) {
        aCommunicationManager = pCommunicationManager;
    }

    /**
     * Configures the proxy service with the proxy resolvers registered as OSGi services (only the
     * first configuration counts), hands it the proxy login provider and, if asked, tests the
     * connection.
     *
     * @param pProxyLoginDataProvider asks the user for proxy credentials when a proxy wants them
     * @param pTestConnection true to test the connection
     * @param pTestUrl the address to test, or null to test the backend
     * @return true if the connection works, or was not tested
     */
    public boolean configureNetwork(ProxyLoginDataProvider pProxyLoginDataProvider, boolean pTestConnection,
        URL pTestUrl) {
        ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
        vProxyService.configure(
            LookupServices.getServiceListFromBundles(getClass(), ProxyResolver.class).toArray(new ProxyResolver[0]));
        vProxyService.setProxyLoginDataProvider(pProxyLoginDataProvider);
        if (!pTestConnection) {
            return true;
        }
        if (pTestUrl == null) {
            return aCommunicationManager.isOnline(false);
        }
        return ConnectionTesterFactory.getInstance().getConnectionTester().testConnection(pTestUrl);
    }

    /**
     * @return facts about the computer the program runs on
     */
    public ApplicationEnvironment getApplicationEnvironment() {
        return aApplicationEnvironment;
    }

    /**
     * @return the factory of the logins a new session may start with
     */
    public LoginFactory startPreLogin() {
        return new LoginFactory(aCommunicationManager);
    }

    /**
     * Starts the session of a login that succeeded: the user's name goes into the log file's
     * name, and {@link UserLoggedInEvent} is posted with the user, the application data path and
     * the client's info.
     *
     * @param pLoginContext the login that succeeded
     * @param pProgressMonitor the progress of the step
     */
    public void startPostLogin(LoginContext pLoginContext, ProgressMonitor pProgressMonitor) {
        aLoginContext = pLoginContext;
        String vUserName = SessionProperties.getInstance().getUserName();
        try {
            LoggingHandler.setUsername(vUserName.isEmpty() ? Optional.empty() : Optional.of(vUserName));
        } catch (Exception pEx) {
            aLogger.warn("Could not switch to the user's log file", pEx);
        }
        EventService vEventService = LookupServices.getServiceFromBundle(getClass(), EventService.class);
        if (vEventService != null) {
            vEventService.postEvent(new UserLoggedInEvent(vUserName, FileSystemHelper.getInstance().getAppDataPath(),
                ClientInfoHelper.getClientInfo()));
        }
    }

    /**
     * Synchronizes the products and the security states with the backend, each kept in the
     * settings folder under the application data path.
     *
     * @param pFileDownloaderFactory makes the session's downloader
     * @param pProgressMonitor the progress of the step
     * @return what the session offers
     * @throws EmmaException a ProductSynchException or SecurityStateSynchException if a
     *         synchronization failed
     */
    public CoreServices postLoginSynchronize(HttpFileDownloaderFactory pFileDownloaderFactory,
        ProgressMonitor pProgressMonitor) throws EmmaException {
        File vSettings = new File(FileSystemHelper.getInstance().getAppDataPath(), "settings");
        pProgressMonitor.beginTask("Synchronizing", 2, false);
        new ProductSynchronizer(aCommunicationManager, new File(vSettings, PRODUCTS_FILE)).synchronize();
        pProgressMonitor.worked(1);
        new SecurityStateSynchronizer(aCommunicationManager, new File(vSettings, SECURITY_STATES_FILE)).synchronize();
        pProgressMonitor.worked(1);
        pProgressMonitor.done();
        return new CoreServices(aLoginContext, pFileDownloaderFactory.create(aCommunicationManager));
    }

    /**
     * Ends the session.
     *
     * @param pLogout true to log out of the backend, false to keep the backend session
     * @param pDevicesUnfinished true if devices were still being served when the session ended
     */
    public void endCoreSession(boolean pLogout, boolean pDevicesUnfinished) {
        if (pDevicesUnfinished) {
            aLogger.warn("Core session ends while devices are still being served");
        }
        if (pLogout) {
            aCommunicationManager.shutdown();
            SessionProperties.getInstance().setUser(null, null);
        }
        aLoginContext = null;
    }

    /**
     * @return the changer of the session user's password
     */
    public CoreUserRegistrator getUserRegistrator() {
        return new CoreUserRegistrator(aCommunicationManager, aLoginContext);
    }
}
