/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.handlers;

import java.util.List;
import java.util.Map;

/**
 * The parameters sent with every report; asked for each report.
 */
public interface GausDynamicParameters {

    /**
     * @return the parameters by name.
     */
    Map<String, List<String>> dynamicParameters();
}
