/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client;

import com.sony.gaus.client.handlers.GausDynamicParameters;

import java.util.List;
import java.util.Map;

/**
 * Blocking forms of the client's storage interfaces.
 */
public interface GausStorageBlocking {

    /**
     * The parameters sent with every report, asked for each report.
     */
    interface GausDynamicParameterStorageBlocking {

        /**
         * @return the parameters by name.
         */
        Map<String, List<String>> dynamicParameters();
    }

    /**
     * @param pStorage the blocking parameters.
     * @return them as the client takes them.
     */
    static GausDynamicParameters createWrapper(GausDynamicParameterStorageBlocking pStorage) {
        return pStorage::dynamicParameters;
    }
}
