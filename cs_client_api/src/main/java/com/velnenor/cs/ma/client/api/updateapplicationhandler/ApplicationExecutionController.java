package com.velnenor.cs.ma.client.api.updateapplicationhandler;

/**
 * Lets an {@link ApplicationUpdater} control the running application during an update.
 */
public interface ApplicationExecutionController {

    /**
     * Called right before the downloaded update is launched.
     */
    void aboutToLaunchUpdate();

    /**
     * Asks the application to shut down so that the update can run.
     */
    void shutdown();
}
