package com.velnenor.cs.device.io.generic.connection.device;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

/**
 * Decides which plugged in devices the device management takes up.
 */
public interface DeviceCreationFilter {

    /**
     * Asked once for each device node that appears.
     *
     * @param pDeviceNode the device as the operating system sees it
     * @param pDeviceIdentification how the device would be connected
     * @return true to create the device and begin its session, false to ignore it
     */
    boolean shallDeviceBeCreated(DeviceNode pDeviceNode, DeviceConfig pDeviceIdentification);
}
