package com.velnenor.swup.ub.ga.api;

import com.velnenor.swup.network.httpclient.api.CommunicationConfiguration;

/**
 * Represents configuration of Google Analytics.
 */
public interface IGAConfiguration extends CommunicationConfiguration 
{
    /**
     * The Tracking ID / Web Property ID. Format is UA-XXXX-Y.
     * All collected data is associated by this ID
     * @return The Tracking Id
     */
    String getTrackingID();

    /**
     * The Google Analytics measurement protocol version:
     * Version 1 (v=1)
     *
     * @return The API version
     */
    int getAPIVersion();

    /**
     * Returns the path used for all single hits
     * communication to Google Analytics server
     * @return The path to use
     */
    String getSinglePath();

    /**
     * Returns the path used for batch communication to Google Analytics server.
     * By default this will be same as @see getSinglePath, but can be different
     * if special user agent is used
     * @return The path to use
     */
    String getBatchPath();

    /**
     * Returns the specific GA advertising Id to use for installation if using
     * GA4 this id will be made as a consent paramter for GA4.
     * Usage of it requires that Advertising Id and Advertiser Personalisation is enabled.
     * @return The GA advertising id
     */
    String getGAID();
}
