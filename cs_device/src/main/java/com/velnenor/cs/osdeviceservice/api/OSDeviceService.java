package com.velnenor.cs.osdeviceservice.api;

import java.util.List;

/**
 * The operating system's device layer: which USB devices are plugged in now. An implementation
 * is registered as an OSGi service under this interface.
 */
public interface OSDeviceService {

    /**
     * @return the USB devices plugged in now, never null
     */
    List<DeviceNode> getDeviceNodes();
}
