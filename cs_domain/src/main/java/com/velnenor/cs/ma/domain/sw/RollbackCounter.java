package com.velnenor.cs.ma.domain.sw;

import java.util.Objects;

/**
 * An anti-rollback counter that software sets on a device: the counter's key and its value.
 * Counters with the same key and value are equal.
 */
public class RollbackCounter {

    private final String aKey;
    private final int aValue;

    /**
     * @param pKey the key of the counter.
     * @param pValue the value of the counter.
     */
    public RollbackCounter(String pKey, int pValue) {
        aKey = pKey;
        aValue = pValue;
    }

    /**
     * @return the key.
     */
    public String getKey() {
        return aKey;
    }

    /**
     * @return the value.
     */
    public int getValue() {
        return aValue;
    }

    @Override
    public boolean equals(Object pOther) {
        return pOther instanceof RollbackCounter vOther && aValue == vOther.aValue
                && Objects.equals(aKey, vOther.aKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aKey, aValue);
    }
}
