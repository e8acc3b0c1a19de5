/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client;

/**
 * Makes blocking clients.
 */
public final class GausClientBuilderBlockingKt {

    private GausClientBuilderBlockingKt() {
    }

    /**
     * @param pBuilder what the client is made of; everything must be set, with at least one server.
     * @return the client, in a new session.
     * @throws IllegalStateException if something is missing.
     */
    public static GausClientBlocking buildBlocking(GausClientBuilder pBuilder) {
        GausRegisterClientBuilder vRegister = pBuilder.getRegisterClientBuilder();
        if (pBuilder.getDynamicParameters() == null || pBuilder.getClientConfigurationStorage() == null
                || pBuilder.getItemStorage() == null || pBuilder.getSessionStorage() == null || vRegister == null
                || vRegister.getServerUrls().isEmpty() || vRegister.getDeviceIdHandler() == null
                || vRegister.getPublicKey() == null || vRegister.getProductCredentials() == null) {
            throw new IllegalStateException("GAUS client builder is incomplete");
        }
        return new GausClientBlocking(pBuilder);
    }
}
