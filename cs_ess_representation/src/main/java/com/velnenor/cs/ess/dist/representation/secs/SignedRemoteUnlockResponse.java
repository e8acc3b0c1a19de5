package com.velnenor.cs.ess.dist.representation.secs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON answer of {@code POST /api/secs/signedremoteunlock}.
 */
public class SignedRemoteUnlockResponse {

    @JsonProperty("unlockData")
    private byte[] aUnlockData;

    /**
     * For Jackson.
     */
    private SignedRemoteUnlockResponse() {
        // Filled in by Jackson.
    }

    /**
     * Creates the representation to send.
     *
     * @param pUnlockData the signed unlock data, to give to the device.
     */
    public SignedRemoteUnlockResponse(byte[] pUnlockData) {
        aUnlockData = pUnlockData;
    }

    /**
     * @return the signed unlock data, to give to the device.
     */
    public byte[] getUnlockData() {
        return aUnlockData;
    }
}
