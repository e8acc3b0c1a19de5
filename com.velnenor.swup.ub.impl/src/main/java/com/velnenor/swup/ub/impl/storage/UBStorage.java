package com.velnenor.swup.ub.impl.storage;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.gaus.api.exceptions.InvalidDataException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * User Behaviour storage
 */
public interface UBStorage {

    /**
     * Store the given user behaviour event info object under the given catalog
     * @param pCatalog The catalog to store the event into.
     * @param pEvent The user behaviour event info object.
     * @throws IOException If the event cannot be stored
     */
    void store(String pCatalog, UserBehaviorInfo pEvent) throws IOException;

    /**
     * Store the given user behaviour event info object.
     * @param pEvent The user behaviour event info object.
     * @throws IOException If the event cannot be stored
     */
    void store(UserBehaviorInfo pEvent) throws IOException;

    /**
     * Read the user behavior event from a file
     * @param pFile the file to read
     * @return the user behavior event
     * @throws IOException if a general problem occured
     * @throws InvalidDataException if the file is empty / its not a valid UBE
     */
    UserBehaviorInfo read(File pFile) throws IOException, InvalidDataException;

    /**
     * Load all files from storage.
     * @return list of user behaviour event info files
     */
    List<File> loadUnsentUBFiles(String pSubCatalog);

    /**
     * Load all files from storage without a catalog.
     * @return list of user behaviour event info files without a catalog specified
     */
    List<File> loadUnsentUBFiles();

    /**
     * Delete a user behaviour event file.
     * @param pUBFiles the files to delete
     */
    void deleteUBFile(File... pUBFiles);

    /**
     * Check if the storage is full (max size reached in MB)
     * @return true if the maximum size is reached, otherwise false
     */
    boolean isMaxSize();

    /**
     * Read the user behaviour event from a list of files.
     * @param pUBEFiles List of files to read
     * @return all user behaviour events
     */
    List<UserBehaviorInfo> read(List<File> pUBEFiles);
}
