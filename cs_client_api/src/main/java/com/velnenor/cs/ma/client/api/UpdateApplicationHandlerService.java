package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;

import java.net.URL;
import java.util.Optional;

/**
 * Gives access to the application's self-update.
 */
public interface UpdateApplicationHandlerService {

    /**
     * @return the updater, empty when updates are not available
     */
    Optional<ApplicationUpdater> getApplicationUpdater();

    /**
     * @return the address updates are checked at, empty when none is configured
     */
    Optional<URL> getApplicationUpdateUrl();
}
