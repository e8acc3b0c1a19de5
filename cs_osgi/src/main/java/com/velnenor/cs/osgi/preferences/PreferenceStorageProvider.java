package com.velnenor.cs.osgi.preferences;

import com.velnenor.cs.equinox.preferences.EquinoxPreferenceStorageImpl;

import org.eclipse.core.runtime.Platform;

/**
 * Hands out the program's preference storage.
 */
public final class PreferenceStorageProvider {

    private PreferenceStorageProvider() {
    }

    /**
     * @return the storage over the Eclipse preferences service.
     */
    public static PreferenceStorage getStorageService() {
        return new EquinoxPreferenceStorageImpl(Platform.getPreferencesService());
    }
}
