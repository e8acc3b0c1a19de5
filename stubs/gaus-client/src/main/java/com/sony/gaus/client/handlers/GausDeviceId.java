/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.handlers;

/**
 * Gives the id the client registers under; asked before every server call.
 */
public interface GausDeviceId {

    /**
     * @return the device id.
     */
    String deviceId();
}
