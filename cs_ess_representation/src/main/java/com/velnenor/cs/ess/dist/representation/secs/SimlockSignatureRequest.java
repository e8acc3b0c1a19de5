package com.velnenor.cs.ess.dist.representation.secs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON body of {@code POST /api/secs/simlocksignature}: the units to be signed for a device.
 */
public class SimlockSignatureRequest {

    @JsonProperty("accessToken")
    private String aAccessToken;

    @JsonProperty("clientInstallId")
    private String aClientInstallId;

    @JsonProperty("imei")
    private String aImei;

    @JsonProperty("secsUnits")
    private SecsUnit[] aSecsUnits;

    /**
     * For Jackson.
     */
    private SimlockSignatureRequest() {
        // Filled in by Jackson.
    }

    /**
     * Creates the representation to send.
     *
     * @param pAccessToken the elevated access token.
     * @param pClientInstallId the id of the client installation the token was issued to.
     * @param pImei the IMEI of the device.
     * @param pSecsUnits the units to sign.
     */
    public SimlockSignatureRequest(String pAccessToken, String pClientInstallId, String pImei,
            SecsUnit[] pSecsUnits) {
        aAccessToken = pAccessToken;
        aClientInstallId = pClientInstallId;
        aImei = pImei;
        aSecsUnits = pSecsUnits;
    }

    /**
     * @return the elevated access token.
     */
    public String getAccessToken() {
        return aAccessToken;
    }

    /**
     * @return the id of the client installation the token was issued to.
     */
    public String getClientInstallId() {
        return aClientInstallId;
    }

    /**
     * @return the IMEI of the device.
     */
    public String getImei() {
        return aImei;
    }

    /**
     * @return the units to sign.
     */
    public SecsUnit[] getSecsUnits() {
        return aSecsUnits;
    }
}
