/*
 * Holds a snapshot of the user behaviour client settings. Every value is read once from the shared
 * preference storage when the object is constructed. Two storage directories are resolved under
 * the application data path, alongside the retention days and the size limit in megabytes. The
 * values never change afterwards, so UBServiceImpl builds a new instance on each initializeService
 * call to pick up changed preferences.
 */
package com.velnenor.swup.ub.impl;

import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.filesystem.FileSystemHelper;
import com.velnenor.swup.ub.api.UBClientConfiguration;
import com.velnenor.swup.ub.api.UBPreferences;

import java.io.File;

/**
 * Configuration class, representing the configuration state and offering means to read
 * the values into running instances
 */
public class UBClientConfigImpl implements UBClientConfiguration
{
    private final File aStorageLocation;
    
    private final int  aStorageDays;
    
    private final int  aStorageMaxSizeMb;

    private final File aEventStorageLocation;
    
    public UBClientConfigImpl()
    {
        // The directory is the application data path plus a separator plus the relative path from
        // the preference, made absolute. For example, a data path of "/data/app" and a preference
        // of "ub" give "/data/app/ub".
        aStorageLocation = 
                new File(FileSystemHelper.getInstance().getAppDataPath() +
                        File.separator + 
                        PreferenceStorageProvider.getStorageService().getStringValue(UBPreferences.RUM_STORAGE_LOCATION)).
                            getAbsoluteFile();
        // The day and size values are taken as stored, with no range check on zero or negative
        // numbers.
        aStorageDays = PreferenceStorageProvider.getStorageService().getIntegerValue(UBPreferences.RUM_STORAGE_DAYS);
        aStorageMaxSizeMb = PreferenceStorageProvider.getStorageService().getIntegerValue(UBPreferences.RUM_STORAGE_MAX_SIZE_MB);
        // The event info directory is resolved the same way as the storage location, but from its
        // own preference key.
        aEventStorageLocation = 
                new File(FileSystemHelper.getInstance().getAppDataPath() +
                        File.separator + 
                        PreferenceStorageProvider.getStorageService().getStringValue(UBPreferences.RUM_EVENT_STORAGE_LOCATION)).
                            getAbsoluteFile();
    }
    
    @Override
    public File getStorageLocation()
    {
        return aStorageLocation;
    }

    @Override
    public File getEventInfoStorageLocation()
    {
        return aEventStorageLocation;
    }
    
    @Override
    public int getStorageDays()
    {
        return aStorageDays;
    }
    
    @Override
    public int getStorageMaxSizeMb()
    {
        return aStorageMaxSizeMb;
    }

    /**
     * The text shows the storage location, the retention days and the size limit.
     */
    @Override
    public String toString()
    {
        StringBuilder vBuilder = new StringBuilder();
        vBuilder.append("User Behaviour Configuration [");
        vBuilder.append("Storage Location="); vBuilder.append(aStorageLocation);
        vBuilder.append(", Max Storage Days="); vBuilder.append(aStorageDays);
        vBuilder.append(", Storage Max Size Mb="); vBuilder.append(aStorageMaxSizeMb);
        vBuilder.append(']');
        return vBuilder.toString();
    }
}
