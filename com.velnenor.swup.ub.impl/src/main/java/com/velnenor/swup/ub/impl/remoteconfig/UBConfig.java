/*
 * Gson-mapped UserBehavior section of the remote config: whether sending is enabled, the
 * collection sampling fraction, and the GoogleAnalytics settings. All fields are final and are
 * only read through getters.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User Behavior config parameters, matching the User Behaviour Section of the remote configuration JSON file.
 */
public class UBConfig {

    @SerializedName("sendingEnabled")
    @Expose
    private final boolean aSendingEnabled;

    /**
     * UBRemoteConfigUtil.isCollectionSamplingOn compares this fraction with its last seen value
     * and draws a random number against it.
     */
    @SerializedName("collectionSampling")
    @Expose
    private final UBCollectionSampling aCollectionSampling;

    @SerializedName("GoogleAnalytics")
    @Expose
    private final UBGoogleAnalytics aGoogleAnalytics;

    public UBConfig(boolean pSendingEnabled, UBCollectionSampling pCollectionSampling, UBGoogleAnalytics pGoogleAnalytics) {
        aSendingEnabled = pSendingEnabled;
        aCollectionSampling = pCollectionSampling;
        aGoogleAnalytics = pGoogleAnalytics;
    }

    public boolean isSendingEnabled() {
        return aSendingEnabled;
    }

    public UBCollectionSampling getCollectionSampling() {
        return aCollectionSampling;
    }

    public UBGoogleAnalytics getGoogleAnalytics() {
        return aGoogleAnalytics;
    }
}
