/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client;

import com.sony.gaus.client.data.GausClientPublicKey;
import com.sony.gaus.client.data.GausProductCredentials;
import com.sony.gaus.client.handlers.GausDeviceId;

import java.util.ArrayList;
import java.util.List;

/**
 * How the client registers with its servers: their URLs (tried in order), the device id, the key
 * and the product credentials.
 */
public class GausRegisterClientBuilder {

    private final List<String> aServerUrls = new ArrayList<>();
    private GausDeviceId aDeviceIdHandler;
    private GausClientPublicKey aPublicKey;
    private GausProductCredentials aProductCredentials;

    /**
     * @param pServerUrls server URLs to add, e.g. http://127.0.0.1:8090/gaus.
     * @return this builder.
     */
    public GausRegisterClientBuilder addServerUrls(List<String> pServerUrls) {
        aServerUrls.addAll(pServerUrls);
        return this;
    }

    /**
     * @param pDeviceIdHandler gives the device id.
     * @return this builder.
     */
    public GausRegisterClientBuilder setDeviceIdHandler(GausDeviceId pDeviceIdHandler) {
        aDeviceIdHandler = pDeviceIdHandler;
        return this;
    }

    /**
     * @param pPublicKey the key.
     * @return this builder.
     */
    public GausRegisterClientBuilder setPublicKey(GausClientPublicKey pPublicKey) {
        aPublicKey = pPublicKey;
        return this;
    }

    /**
     * @param pProductCredentials the product credentials.
     * @return this builder.
     */
    public GausRegisterClientBuilder setProductCredentials(GausProductCredentials pProductCredentials) {
        aProductCredentials = pProductCredentials;
        return this;
    }

    List<String> getServerUrls() {
        return aServerUrls;
    }

    GausDeviceId getDeviceIdHandler() {
        return aDeviceIdHandler;
    }

    GausClientPublicKey getPublicKey() {
        return aPublicKey;
    }

    GausProductCredentials getProductCredentials() {
        return aProductCredentials;
    }
}
