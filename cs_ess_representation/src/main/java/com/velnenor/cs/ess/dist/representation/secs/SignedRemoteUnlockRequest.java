package com.velnenor.cs.ess.dist.representation.secs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON body of {@code POST /api/secs/signedremoteunlock}.
 */
public class SignedRemoteUnlockRequest {

    @JsonProperty("accessToken")
    private String aAccessToken;

    @JsonProperty("clientInstallId")
    private String aClientInstallId;

    @JsonProperty("imei")
    private String aImei;

    @JsonProperty("prodMode")
    private ProdModeType aProdMode;

    @JsonProperty("systemInfo")
    private byte[] aSystemInfo;

    /**
     * For Jackson.
     */
    private SignedRemoteUnlockRequest() {
        // Filled in by Jackson.
    }

    /**
     * Creates the representation to send.
     *
     * @param pAccessToken the elevated access token.
     * @param pClientInstallId the id of the client installation the token was issued to.
     * @param pImei the IMEI of the device.
     * @param pProdMode the production mode asked for.
     * @param pSystemInfo the system info the device gave, the challenge to sign.
     */
    public SignedRemoteUnlockRequest(String pAccessToken, String pClientInstallId, String pImei,
            ProdModeType pProdMode, byte[] pSystemInfo) {
        aAccessToken = pAccessToken;
        aClientInstallId = pClientInstallId;
        aImei = pImei;
        aProdMode = pProdMode;
        aSystemInfo = pSystemInfo;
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
     * @return the production mode asked for.
     */
    public ProdModeType getProdMode() {
        return aProdMode;
    }

    /**
     * @return the system info the device gave, the challenge to sign.
     */
    public byte[] getSystemInfo() {
        return aSystemInfo;
    }
}
