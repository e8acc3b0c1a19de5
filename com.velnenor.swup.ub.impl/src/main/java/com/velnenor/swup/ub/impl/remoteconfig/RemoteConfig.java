package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data class that matches the remote configuration file JSON structure
 */
public class RemoteConfig {

    /**
     * Filled from the "UserBehavior" JSON key, and left null when that key is absent.
     */
    @SerializedName("UserBehavior")
    @Expose
    private final UBConfig aUBConfig;

    public RemoteConfig(UBConfig pUBConfig) {
        aUBConfig = pUBConfig;
    }

    public UBConfig getUBConfig() {
        return aUBConfig;
    }
}
