/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.data;

import java.time.Instant;

/**
 * One entry of a report.
 *
 * @param type what the entry is, e.g. "event.device.client.RUM".
 * @param data the entry's JSON text.
 * @param timestamp when it happened, ISO-8601.
 */
public record GausReportDataEntity(String type, String data, String timestamp) {

    /**
     * An entry stamped with the time it is made.
     *
     * @param pType what the entry is.
     * @param pData the entry's JSON text.
     */
    public GausReportDataEntity(String pType, String pData) {
        this(pType, pData, Instant.now().toString());
    }
}
