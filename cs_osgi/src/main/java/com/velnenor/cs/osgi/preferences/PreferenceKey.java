package com.velnenor.cs.osgi.preferences;

/**
 * A typed preference: its qualifier (the node), its key, its default value and the scope that
 * holds it.
 * @param <T> the value type: String, Integer, Long or Boolean.
 */
public final class PreferenceKey<T> {

    /**
     * The preference scopes, searched by the storage in the order INSTANCE, CONFIG, DEFAULT.
     */
    public enum ScopeType {
        /** Eclipse's default scope: the value shipped with the program. */
        DEFAULT,
        /** Eclipse's configuration scope: shared by every user of an installation. */
        CONFIG,
        /** Eclipse's instance scope: the workspace of the current user. */
        INSTANCE
    }

    private final String aQualifier;
    private final String aKey;
    private final T aDefault;
    private final ScopeType aScope;

    /**
     * Creates a preference key.
     * @param pQualifier the qualifier (node name) of the preference.
     * @param pKey the key within the node.
     * @param pDefault the value used when no scope holds one.
     * @param pScope the scope that the preference belongs to.
     */
    public PreferenceKey(String pQualifier, String pKey, T pDefault, ScopeType pScope) {
        aQualifier = pQualifier;
        aKey = pKey;
        aDefault = pDefault;
        aScope = pScope;
    }

    /**
     * @return the qualifier (node name).
     */
    public String getQualifier() {
        return aQualifier;
    }

    /**
     * @return the key within the node.
     */
    public String getKey() {
        return aKey;
    }

    /**
     * @return the default value.
     */
    public T getDefault() {
        return aDefault;
    }

    /**
     * @return the scope that the preference belongs to.
     */
    public ScopeType getScope() {
        return aScope;
    }

    @Override
    public String toString() {
        return aQualifier + "/" + aKey;
    }
}
