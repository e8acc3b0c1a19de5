package com.velnenor.cs.ma.domain.identifier;

/**
 * A named value read from a device during identification, e.g. its IMEI.
 */
public class Identifier {

    private final String aName;
    private final String aValue;
    private final boolean aMatchCriterion;

    /**
     * @param pName the name, e.g. "IMEI"
     * @param pValue the value read from the device
     * @param pMatchCriterion true if the backend gets it when services are matched to the device
     */
    public Identifier(String pName, String pValue, boolean pMatchCriterion) {
        aName = pName;
        aValue = pValue;
        aMatchCriterion = pMatchCriterion;
    }

    /**
     * @return the name
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the value read from the device
     */
    public String getValue() {
        return aValue;
    }

    /**
     * @return true if the backend gets it when services are matched to the device
     */
    public boolean isMatchCriterion() {
        return aMatchCriterion;
    }

    @Override
    public String toString() {
        return aName + "=" + aValue;
    }
}
