package com.velnenor.swup.ub.api;

/**
 * User behavior service.
 *
 */
public interface UBService {

    /**
     * Initializes the service.
     *
     * @param deleteOldFiles
     *         whether old files should be deleted
     */
    void initializeService(boolean deleteOldFiles);

    /**
     * Shutting down gracefully from user behavior service.
     */
    void shutdownService();

}
