package com.velnenor.swup.ma.client.repair.util;

import com.velnenor.swup.ma.client.repair.dialogs.SettingsDialog;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Helper class to get at the settings in the plugins' preferences store.
 */
public class SettingsHelper {
    /**
     * Returns the anonymousUsage setting from the preferences.
     *
     * @return A value indicating if anonymous usage data can be reported.
     */
    public static boolean getAnonymousUsage(){
        IEclipsePreferences vNode = ConfigurationScope.INSTANCE.getNode(SettingsDialog.PREFERENCES_ID);
        // Defaults to true when the key is missing from the "client" configuration node, so
        // reporting is on unless turned off.
        return vNode.getBoolean(SettingsDialog.PREFERENCES_ANONYMOUS_USAGE, SettingsDialog.ANONYMOUS_USAGE_DEFAULT);
    }
}
