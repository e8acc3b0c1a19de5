/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A report: a header and the entries sent together.
 */
public class GausReport {

    private final GausReportHeader aHeader;
    private final List<GausReportDataEntity> aEntities = new ArrayList<>();

    /**
     * @param pHeader the header.
     */
    public GausReport(GausReportHeader pHeader) {
        aHeader = pHeader;
    }

    /**
     * @param pEntity the entry to add.
     */
    public void addReportDataEntity(GausReportDataEntity pEntity) {
        aEntities.add(pEntity);
    }

    /**
     * @return the header.
     */
    public GausReportHeader getHeader() {
        return aHeader;
    }

    /**
     * @return the entries, in the order they were added.
     */
    public List<GausReportDataEntity> getEntities() {
        return aEntities;
    }
}
