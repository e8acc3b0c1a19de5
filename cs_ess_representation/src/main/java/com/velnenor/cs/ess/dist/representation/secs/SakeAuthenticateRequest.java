package com.velnenor.cs.ess.dist.representation.secs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON body of {@code POST /api/secs/sakeauthenticate}: the device's SAKE challenge and what it is for.
 */
public class SakeAuthenticateRequest {

    @JsonProperty("accessToken")
    private String aAccessToken;

    @JsonProperty("clientInstallId")
    private String aClientInstallId;

    @JsonProperty("action")
    private SecsAction aAction;

    @JsonProperty("challenge")
    private byte[] aChallenge;

    /**
     * For Jackson.
     */
    private SakeAuthenticateRequest() {
        // Filled in by Jackson.
    }

    /**
     * Creates the representation to send.
     *
     * @param pAccessToken the elevated access token.
     * @param pClientInstallId the id of the client installation the token was issued to.
     * @param pAction what the authentication is for.
     * @param pChallenge the challenge the device gave.
     */
    public SakeAuthenticateRequest(String pAccessToken, String pClientInstallId, SecsAction pAction,
            byte[] pChallenge) {
        aAccessToken = pAccessToken;
        aClientInstallId = pClientInstallId;
        aAction = pAction;
        aChallenge = pChallenge;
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
     * @return what the authentication is for.
     */
    public SecsAction getAction() {
        return aAction;
    }

    /**
     * @return the challenge the device gave.
     */
    public byte[] getChallenge() {
        return aChallenge;
    }
}
