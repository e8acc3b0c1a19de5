package com.velnenor.cs.ess.dist.representation.secs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON answer of {@code POST /api/secs/sakeauthenticate}.
 */
public class SakeAuthenticateResponse {

    @JsonProperty("response")
    private byte[] aResponse;

    /**
     * For Jackson.
     */
    private SakeAuthenticateResponse() {
        // Filled in by Jackson.
    }

    /**
     * Creates the representation to send.
     *
     * @param pResponse the signed answer to the challenge, to give to the device.
     */
    public SakeAuthenticateResponse(byte[] pResponse) {
        aResponse = pResponse;
    }

    /**
     * @return the signed answer to the challenge, to give to the device.
     */
    public byte[] getResponse() {
        return aResponse;
    }
}
