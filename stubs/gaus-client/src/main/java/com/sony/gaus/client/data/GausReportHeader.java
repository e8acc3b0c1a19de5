/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.data;

/**
 * The header of a report.
 *
 * @param version the report format version.
 */
public record GausReportHeader(int version) {
}
