/*
 * Holds an access-token reply as three fields: a response code, an error message and the token
 * string. Gson fills them from the JSON keys named in @SerializedName, and the getters and setters
 * pass the values through without any checks.
 */
package com.velnenor.swup.ecs.communication.impl;

import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessErrorMessage;

@SuppressWarnings("javadoc")
public class AccessTokenInfo
{
    /**
     * Gson maps the JSON key responseCode to an ElevatedAccessErrorMessage value; if the key is
     * absent, this field stays null.
     */
    @SerializedName("responseCode")
    private ElevatedAccessErrorMessage aResponseCode;

    @SerializedName("errorMessage")
    private String aErrorMessage;

    @SerializedName("accessToken")
    private String aAccessToken;

    public ElevatedAccessErrorMessage getResponseCode()
    {
        return aResponseCode;
    }

    public void setResponseCode(final ElevatedAccessErrorMessage pResponseCode)
    {
        aResponseCode = pResponseCode;
    }

    public String getErrorMessage()
    {
        return aErrorMessage;
    }

    public void setErrorMessage(final String pErrorMessage)
    {
        aErrorMessage = pErrorMessage;
    }

    public String getAccessToken()
    {
        return aAccessToken;
    }

    public void setAccessToken(final String pAccessToken)
    {
        aAccessToken = pAccessToken;
    }

}
