/*
 * Immutable holder for the Google Analytics settings, whose fields Gson fills from the JSON keys
 * named in the SerializedName annotations.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Config parameters for Google Analytics
 */
public class UBGoogleAnalytics {

    @SerializedName("googleTrackingID")
    private final String aGoogleTrackingID;

    @SerializedName("googleMeasurementID")
    private final String aGoogleMeasurementID;

    /**
     * Expose matters only to a Gson built with excludeFieldsWithoutExposeAnnotation, where this
     * would be the only one of the three fields read or written.
     */
    @SerializedName("googleAPIVersion")
    @Expose
    private final int aGoogleAPIVersion;

    /**
     * Values are stored as given, with no check for null IDs.
     */
    public UBGoogleAnalytics(String pGoogleTrackingID, String pGoogleMeasurementID, int pGoogleAPIVersion) {
        aGoogleTrackingID = pGoogleTrackingID;
        aGoogleMeasurementID = pGoogleMeasurementID;
        aGoogleAPIVersion = pGoogleAPIVersion;
    }

    public String getGoogleTrackingID() {
        return aGoogleTrackingID;
    }

    public String getGoogleMeasurementID() {
        return aGoogleMeasurementID;
    }

    public int getGoogleAPIVersion() {
        return aGoogleAPIVersion;
    }
}
