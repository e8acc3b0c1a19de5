package com.velnenor.swup.ub.api;

import java.io.File;

/**
 * Configurator for any user behavior service.
 *
 */
public interface UBClientConfiguration {

    /**
     * Get RUM storage location.
     *
     * @return File
     */
    File getStorageLocation();

    /**
     * Get the number of days data files are stored before rotation.
     *
     * @return int
     */
    int getStorageDays();

    /**
     * Get max size of RUM storage before rotation.
     *
     * @return int
     */
    int getStorageMaxSizeMb();

    /**
     * Get the storage location of event information.
     *
     * @return File
     */
    File getEventInfoStorageLocation();

}
