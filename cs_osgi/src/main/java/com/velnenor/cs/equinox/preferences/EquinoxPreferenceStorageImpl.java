package com.velnenor.cs.equinox.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * {@link PreferenceStorage} over Eclipse's {@link IPreferencesService}: a value is looked up in
 * the instance, configuration and default scopes, in that order. Without a preferences service
 * (outside a running platform) every key gives its default.
 */
public class EquinoxPreferenceStorageImpl implements PreferenceStorage {

    private final IPreferencesService aService;

    /**
     * @param pService the Eclipse preferences service, or null outside a running platform.
     */
    public EquinoxPreferenceStorageImpl(IPreferencesService pService) {
        aService = pService;
    }

    @Override
    public String getStringValue(PreferenceKey<String> pKey) {
        return aService == null ? pKey.getDefault()
                : aService.getString(pKey.getQualifier(), pKey.getKey(), pKey.getDefault(), null);
    }

    @Override
    public int getIntegerValue(PreferenceKey<Integer> pKey) {
        return aService == null ? pKey.getDefault()
                : aService.getInt(pKey.getQualifier(), pKey.getKey(), pKey.getDefault(), null);
    }

    @Override
    public long getLongValue(PreferenceKey<Long> pKey) {
        return aService == null ? pKey.getDefault()
                : aService.getLong(pKey.getQualifier(), pKey.getKey(), pKey.getDefault(), null);
    }

    @Override
    public boolean getBooleanValue(PreferenceKey<Boolean> pKey) {
        return aService == null ? pKey.getDefault()
                : aService.getBoolean(pKey.getQualifier(), pKey.getKey(), pKey.getDefault(), null);
    }

    @Override
    public boolean mergeDefault(PreferenceKey<?> pKey) {
        if (aService == null) {
            return false;
        }
        IEclipsePreferences vNode = DefaultScope.INSTANCE.getNode(pKey.getQualifier());
        if (vNode.get(pKey.getKey(), null) != null) {
            return false;
        }
        vNode.put(pKey.getKey(), String.valueOf(pKey.getDefault()));
        return true;
    }
}
