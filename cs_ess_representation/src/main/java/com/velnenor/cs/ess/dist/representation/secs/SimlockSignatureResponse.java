package com.velnenor.cs.ess.dist.representation.secs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON answer of {@code POST /api/secs/simlocksignature}.
 */
public class SimlockSignatureResponse {

    @JsonProperty("secsUnits")
    private SecsUnit[] aSecsUnits;

    /**
     * For Jackson.
     */
    private SimlockSignatureResponse() {
        // Filled in by Jackson.
    }

    /**
     * Creates the representation to send.
     *
     * @param pSecsUnits the signed units.
     */
    public SimlockSignatureResponse(SecsUnit[] pSecsUnits) {
        aSecsUnits = pSecsUnits;
    }

    /**
     * @return the signed units.
     */
    public SecsUnit[] getSecsUnits() {
        return aSecsUnits;
    }
}
