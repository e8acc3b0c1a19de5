package com.velnenor.cs.osgi.preferences;

import java.util.List;

/**
 * Merges the defaults that a bundle declares into the preference storage.
 */
public final class PreferenceDefaults {

    private final PreferenceStorage aStorage;
    private final PreferenceMergeListener aListener;

    /**
     * @param pStorage the storage that receives the defaults.
     * @param pListener told of each key merged or kept.
     */
    public PreferenceDefaults(PreferenceStorage pStorage, PreferenceMergeListener pListener) {
        aStorage = pStorage;
        aListener = pListener;
    }

    /**
     * Stores each key's default unless a value is already given for it.
     * @param pKeys the keys.
     */
    public void addDefaults(List<PreferenceKey<?>> pKeys) {
        for (PreferenceKey<?> vKey : pKeys) {
            if (aStorage.mergeDefault(vKey)) {
                aListener.merged("Preference default " + vKey + " = " + vKey.getDefault());
            } else {
                aListener.merged("Preference " + vKey + " kept as given");
            }
        }
    }
}
