package com.velnenor.swup.ma.client.repair.gui;

import com.velnenor.swup.ma.client.repair.api.types.DeviceConnection;
import com.velnenor.swup.ma.client.repair.events.GetAllConnectionsCallback;

import java.util.List;

/**
 * Updates the number of connections with the number of devices currently connected.
 */
class DeviceConnectionsCallback extends GetAllConnectionsCallback {
    final DeviceBase aDeviceBase;

    /**
     * Creates the callback for the given device category.
     *
     * @param pDeviceBase
     *            Reference to the DeviceBase implementer.
     */
    DeviceConnectionsCallback(DeviceBase pDeviceBase) {
        aDeviceBase = pDeviceBase;
    }

    @Override
    public void run() {
        // The count is replaced by the list size, overriding counts kept from connection events.
        // An empty list gives zero.
        List<DeviceConnection> vDeviceConnections = getResult().getConnections().getDeviceconnectionElement();
        aDeviceBase.aDevicesConnected = vDeviceConnections.size();
        DeviceBase.aLogger.debug("Devices connected: " + aDeviceBase.aDevicesConnected);
        aDeviceBase.aGUI.updateConnections(aDeviceBase.aDevicesConnected);
    }
}
