package com.velnenor.swup.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * This class provides a way to construct a URL from scratch. It Provides a way to set an url (prefix
 * for paramlist), Parameters and then build a URL using the build method.
 *
 */
public class GetUrlBuilder {

    /** Represents the url while it is being built. */
    private String aUrlStr;

    /** Number of parameters that has been set. */
    private int aNbrParams;

    /**
     * Constructor that acts as a preparing phase for generating the complete URL. The URL will be
     * a prefix and then all parameters will follow.
     * @param pBaseUrl is the first part(prefix) of the URL. A "?" is appended before the first
     * added parameter unless the prefix already ends with "?".
     */
    public GetUrlBuilder(String pBaseUrl) {
        aUrlStr = pBaseUrl;
        aNbrParams = 0;
    }

    /**
     * Generate the URL from the parameters.
     * @return The generated URL.
     * @throws MalformedURLException Thrown if the url is not correct.
     */
    public URL build() throws MalformedURLException {
        // Parses the current string on each call; the builder stays usable afterwards.
        return new URL(aUrlStr);
    }

    /**
     * Add an extra parameter to the URL, if the value is null the parameter is not added.
     * Note that '&' or '?' is added depending on number of parameters. Finally, the pValue is
     * url encoded.
     * @param pParamName
     *            is the prefix of the parameter.
     * @param pValue
     *            is the actual parameter value.
     */
    public void addParameter(String pParamName, String pValue) {
        if (pValue != null) {
            if (aNbrParams == 0) {
                // Only a trailing "?" on the prefix is checked; otherwise the first added
                // parameter brings its own "?".
                if (!aUrlStr.endsWith("?")) {
                    aUrlStr += "?";
                }
            } else {
                aUrlStr += "&";
            }
            // The name is appended as given; only the value below is URL encoded.
            aUrlStr += pParamName;
            aUrlStr += "=";
            // Form encoding, so "a b&c" becomes "a+b%26c".
            String vValue = URLEncoder.encode(pValue, StandardCharsets.UTF_8);
            aUrlStr += vValue;
            aNbrParams++;
        }
    }

    /**
     * Returns the current state of the URL String.
     * @return the current state of the URL String.
     */
    @Override
    public String toString() {
        return aUrlStr;
    }

};
