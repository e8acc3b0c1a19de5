package com.velnenor.cs.ess.dist.representation.elevatedaccess;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON body of {@code POST /api/elevatedaccess/validate}:
 * {@code {"accessToken": "...", "clientInstallId": "..."}}.
 */
public class ElevatedAccessRequest {

    @JsonProperty("accessToken")
    private String aAccessToken;

    @JsonProperty("clientInstallId")
    private String aClientInstallId;

    /**
     * For Jackson.
     */
    private ElevatedAccessRequest() {
        // Filled in by Jackson.
    }

    /**
     * Creates the representation to send.
     *
     * @param pAccessToken the elevated access token.
     * @param pClientInstallId the id of the client installation the token was issued to.
     */
    public ElevatedAccessRequest(String pAccessToken, String pClientInstallId) {
        aAccessToken = pAccessToken;
        aClientInstallId = pClientInstallId;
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
}
