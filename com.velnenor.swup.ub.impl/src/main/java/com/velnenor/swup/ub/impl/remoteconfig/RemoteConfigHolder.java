/*
 * Pairs a parsed RemoteConfig with a flag that is true for the disk copy and false for a fresh
 * server download, as UBRemoteConfigUtil builds it.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper class to hold Remote config file and data staleness information.
 */
public class RemoteConfigHolder {

    @SerializedName("config")
    private final RemoteConfig aServerConfig;

    private final boolean aCachedData;

    public RemoteConfigHolder(RemoteConfig pRemoteConfig, boolean pCachedData) {
        aServerConfig = pRemoteConfig;
        aCachedData = pCachedData;
    }

    public RemoteConfig getConfig() {
        return aServerConfig;
    }

    public boolean isCachedData() {
        return aCachedData;
    }
}
