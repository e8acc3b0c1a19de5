package com.velnenor.cs.ma.domain.identifier;

/**
 * A named condition found on a device during identification, e.g. that it is rooted.
 */
public class Flag {

    private final String aName;

    /**
     * @param pName the name of the condition
     */
    public Flag(String pName) {
        aName = pName;
    }

    /**
     * @return the name of the condition
     */
    public String getName() {
        return aName;
    }

    @Override
    public String toString() {
        return aName;
    }
}
