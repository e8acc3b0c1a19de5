package com.velnenor.cs.ma.fc.core.login;

/**
 * A user alias: a login without credentials, as an alias user whose type decides the access
 * path.
 */
public class UserAliasId {

    /**
     * The kinds of alias users.
     */
    public enum UserAliasType {
        /** The repair client's alias for commercial phones, on the public access path. */
        RC_COMMERCIAL("/public");

        private final String aAccessPath;

        UserAliasType(String pAccessPath) {
            aAccessPath = pAccessPath;
        }

        /**
         * @return the access path such users log in on
         */
        public String getAccessPath() {
            return aAccessPath;
        }
    }

    private final String aAlias;
    private final UserAliasType aType;

    /**
     * @param pAlias the alias, e.g. "US"
     * @param pType the kind of alias
     */
    public UserAliasId(String pAlias, UserAliasType pType) {
        aAlias = pAlias;
        aType = pType;
    }

    /**
     * @return the alias, e.g. "US"
     */
    public String getAlias() {
        return aAlias;
    }

    /**
     * @return the kind of alias
     */
    public UserAliasType getType() {
        return aType;
    }
}
