package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;

/**
 * Both fields are plain strings written under the keys "usb-location" and "protocol". While unset
 * they are null, and Gson leaves null fields out unless null serialization is enabled.
 */
public class ConnectionInfoRepresentation implements TrackingReceiver {

    @SerializedName("usb-location")
    private String usbLocation;
    @SerializedName("protocol")
    private String protocol;


    /**
     * Gets the usb location.
     *
     * @return the usb location
     */
    public String getUsbLocation() {
        return usbLocation;
    }

    /**
     * Sets the usb location.
     *
     * @param pUsbLocation
     *            the usb location to set
     */
    public void setUsbLocation(String pUsbLocation) {
        this.usbLocation = pUsbLocation;
    }

    /**
     * Gets the protocol.
     *
     * @return the protocol
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the protocol.
     *
     * @param pProtocol
     *            the protocol to set
     */
    public void setProtocol(String pProtocol) {
        this.protocol = pProtocol;
    }

    /**
     * @param pEvent the event to populate from
     * @return result
     */
    @Override
    public boolean populate(TrackingEvent pEvent) {
        // This never claims an event. Its values come only from the setters, so the parent's
        // populate always passes the event on from here.
        return false;
    }

}
