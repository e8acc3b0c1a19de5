/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.storage;

/**
 * Keeps the registration: the device id and the client id the server gave it, across runs.
 */
public interface ItemStorage {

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
