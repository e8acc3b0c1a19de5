package com.velnenor.swup.ma.client.repair.api.gui;

import com.velnenor.swup.ma.client.repair.api.types.ArrayOfDeviceConnections;

/**
 *
 * Get connected devices response.
 *
 */
public class GetAllConnectionsResult {

    /**
     * Plain holder with no validation. Both fields start null and setters accept null, so check
     * before use.
     */
    protected String actionID;
    protected ArrayOfDeviceConnections connections;

    /**
     * Gets the value of the actionID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getActionID() {
        return actionID;
    }

    /**
     * Sets the value of the actionID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setActionID(String value) {
        this.actionID = value;
    }

    /**
     * Gets the value of the connections property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfDeviceConnections }
     *
     */
    public ArrayOfDeviceConnections getConnections() {
        return connections;
    }

    /**
     * Sets the value of the connections property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfDeviceConnections }
     *
     */
    public void setConnections(ArrayOfDeviceConnections value) {
        // Stores the reference passed in, so later changes to that object show through here.
        this.connections = value;
    }

}
