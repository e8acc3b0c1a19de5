/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client;

import com.sony.gaus.client.handlers.GausDynamicParameters;
import com.sony.gaus.client.storage.ClientConfigurationStorage;
import com.sony.gaus.client.storage.ItemStorage;
import com.sony.gaus.client.storage.SessionStorage;

/**
 * What a client is made of; {@link GausClientBuilderBlockingKt#buildBlocking} makes it.
 */
public class GausClientBuilder {

    private GausDynamicParameters aDynamicParameters;
    private ClientConfigurationStorage aClientConfigurationStorage;
    private ItemStorage aItemStorage;
    private SessionStorage aSessionStorage;
    private GausRegisterClientBuilder aRegisterClientBuilder;

    /**
     * @param pDynamicParameters the parameters sent with every report.
     * @return this builder.
     */
    public GausClientBuilder setDynamicParameters(GausDynamicParameters pDynamicParameters) {
        aDynamicParameters = pDynamicParameters;
        return this;
    }

    /**
     * @param pStorage keeps the configuration from the server.
     * @return this builder.
     */
    public GausClientBuilder setClientConfigurationStorage(ClientConfigurationStorage pStorage) {
        aClientConfigurationStorage = pStorage;
        return this;
    }

    /**
     * @param pStorage keeps the registration.
     * @return this builder.
     */
    public GausClientBuilder setItemStorage(ItemStorage pStorage) {
        aItemStorage = pStorage;
        return this;
    }

    /**
     * @param pStorage keeps the session.
     * @return this builder.
     */
    public GausClientBuilder setSessionStorage(SessionStorage pStorage) {
        aSessionStorage = pStorage;
        return this;
    }

    /**
     * @param pRegisterClientBuilder how to register.
     * @return this builder.
     */
    public GausClientBuilder setRegisterClientBuilder(GausRegisterClientBuilder pRegisterClientBuilder) {
        aRegisterClientBuilder = pRegisterClientBuilder;
        return this;
    }

    GausDynamicParameters getDynamicParameters() {
        return aDynamicParameters;
    }

    ClientConfigurationStorage getClientConfigurationStorage() {
        return aClientConfigurationStorage;
    }

    ItemStorage getItemStorage() {
        return aItemStorage;
    }

    SessionStorage getSessionStorage() {
        return aSessionStorage;
    }

    GausRegisterClientBuilder getRegisterClientBuilder() {
        return aRegisterClientBuilder;
    }
}
