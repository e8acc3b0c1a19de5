/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.storage;

/**
 * Keeps the session the reports are sent in, across runs.
 */
public interface SessionStorage {

    /**
     * @param pKey the name.
     * @return the value, null if none is kept.
     */
    String get(String pKey);

    /**
     * @param pKey the name.
     * @param pValue the value to keep.
     */
    void put(String pKey, String pValue);
}
