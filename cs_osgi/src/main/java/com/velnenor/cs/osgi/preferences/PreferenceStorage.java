package com.velnenor.cs.osgi.preferences;

/**
 * Reads typed preferences. A value that no scope holds is the key's default.
 */
public interface PreferenceStorage {

    /**
     * @param pKey the preference.
     * @return its string value.
     */
    String getStringValue(PreferenceKey<String> pKey);

    /**
     * @param pKey the preference.
     * @return its integer value.
     */
    int getIntegerValue(PreferenceKey<Integer> pKey);

    /**
     * @param pKey the preference.
     * @return its long value.
     */
    long getLongValue(PreferenceKey<Long> pKey);

    /**
     * @param pKey the preference.
     * @return its boolean value.
     */
    boolean getBooleanValue(PreferenceKey<Boolean> pKey);

    /**
     * Stores the key's default in the default scope unless that scope already holds a value
     * (for example one given by a plug-in customization file); a user's value in the key's own
     * scope still comes first when read.
     * @param pKey the preference.
     * @return true if the default was stored, false if a value was already there.
     */
    boolean mergeDefault(PreferenceKey<?> pKey);
}
