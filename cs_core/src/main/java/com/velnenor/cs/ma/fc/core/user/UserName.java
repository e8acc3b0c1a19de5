package com.velnenor.cs.ma.fc.core.user;

/**
 * The name a user logs in with.
 */
public class UserName {

    private final String aName;

    /**
     * @param pName the name as entered
     */
    public UserName(String pName) {
        aName = pName;
    }

    /**
     * @return the name as entered
     */
    public String getName() {
        return aName;
    }
}
