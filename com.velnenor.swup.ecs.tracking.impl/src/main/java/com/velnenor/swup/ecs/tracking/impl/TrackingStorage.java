package com.velnenor.swup.ecs.tracking.impl;

import com.google.gson.Gson;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.io.File;
import java.util.List;

/** Provides an interface to the storage backend. Will save and load tracking data.*/
public interface TrackingStorage {

    /**
     * Save tracking data to a file named after the update id.
     * @param pGson Gson instance used to serialize the tracking data
     * @param pTrackingRep The tracking data
     * @return a File where tracking data was stored. Null is returned if there was an I/O error.
     */
    public File storeTrackingData(Gson pGson, TrackingRepresentation pTrackingRep);

    /**
     * Load tracking that have not been sent yet.
     * @return a list of unsent tracking or empty list of nothing exists.
     */
    public List<File> loadUnsentTrackingFiles();

    /**
     * Load logs that have not been sent yet.
     * @return a list of unsent log files or empty list of nothing exists.
     */
    public List<File> loadUnsentLogFiles();

    /**
     * Handle a tracking file and call the Storage component to perform either a move to the Archive folder or a delete of the file.
     * @param pTrackingFile is the file that have been sent
     */
    public void handleSentTrackingFile(File pTrackingFile);

    /**
     * Handle a log file and call the Storage component to delete the file.
     * @param pLogFile is the file that have been sent
     */
    public void handleSentLogFile(File pLogFile);

    /**
     * Returns the directory where log files should be saved.
     * @return the log directory file
     */
    public File getLogsDirectory();
}
