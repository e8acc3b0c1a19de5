package com.velnenor.cs.ma.client.api.updateapplicationhandler;

import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;

import java.io.IOException;

/**
 * Checks for and installs new versions of the application.
 */
public interface ApplicationUpdater {

    /**
     * @param pArguments arguments for the check
     * @return whether a newer version is available
     */
    UpdateStatus checkForNewVersion(String... pArguments);

    /**
     * Downloads the newest version, verifies its signature and launches it.
     *
     * @param pController controls the running application
     * @param pProgressMonitor shows the progress
     * @param pTaskName the task name shown while downloading
     * @throws IOException when the download fails
     * @throws UnsupportedOsException when there is no update for this operating system
     * @throws InvalidSignatureException when the update's signature is not valid
     */
    void update(ApplicationExecutionController pController, ProgressMonitor pProgressMonitor, String pTaskName)
            throws IOException, UnsupportedOsException, InvalidSignatureException;
}
