package swup.ma.client.updateapplicationhandler;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.SecurityService;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;

/**
 * The application self-update service: the update feed's address comes from the preference
 * {@link #UPDATE_URL}, read on each call; updates are checked for this client (see
 * {@link ClientInfoHelper}) and verified with the keys of the {@link SecurityService}.
 */
public class UpdateApplicationHandlerServiceImpl implements UpdateApplicationHandlerService {

    /** The address of the application update feed; blank, the default, for none. */
    public static final PreferenceKey<String> UPDATE_URL = new PreferenceKey<>(UACommunicationConfiguration.PREF_SCOPE,
            "url", "", PreferenceKey.ScopeType.DEFAULT);

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final PreferenceStorage aPreferenceStorage;

    /**
     * @param pPreferenceStorage the storage the feed address and the timeouts are read from.
     */
    public UpdateApplicationHandlerServiceImpl(PreferenceStorage pPreferenceStorage) {
        aPreferenceStorage = pPreferenceStorage;
    }

    /**
     * @return an updater for the configured feed; empty without a feed address or without a
     *         SecurityService to verify updates with.
     */
    @Override
    public Optional<ApplicationUpdater> getApplicationUpdater() {
        Optional<URL> vUrl = getApplicationUpdateUrl();
        SecurityService vSecurityService = LookupServices.getServiceFromBundle(getClass(), SecurityService.class);
        if (vUrl.isEmpty() || vSecurityService == null) {
            return Optional.empty();
        }
        return Optional.of(new ApplicationUpdaterImpl(vUrl.get(), ClientInfoHelper.getClientInfo(),
                vSecurityService, aPreferenceStorage));
    }

    /**
     * @return the feed address; empty when the preference is blank or not a URL.
     */
    @Override
    public Optional<URL> getApplicationUpdateUrl() {
        String vValue = aPreferenceStorage.getStringValue(UPDATE_URL);
        if (vValue == null || vValue.isBlank()) {
            return Optional.empty();
        }
        try {
            return Optional.of(new URL(vValue.trim()));
        } catch (MalformedURLException vException) {
            aLogger.warn("The application update address is not a URL: " + vValue, vException);
            return Optional.empty();
        }
    }
}
