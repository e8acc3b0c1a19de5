/*
 * Checks in the running framework that the device management service is the very object registered
 * as DeviceUnitModel, that it is not active before anything starts it, and that the OS device
 * service lists no nodes.
 */
package com.velnenor.swup.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The device management is registered as the device unit model, on the virtual USB source.
 */
class DeviceServicesTest extends Equinox {

    @Test
    void deviceManagementIsTheModelAndStartsOff() throws Exception {
        Object vManagement = service("com.velnenor.cs.device.io.mgmnt.DeviceManagement");
        assertSame(vManagement, service("com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel"));
        assertEquals(false, call(vManagement, "isActive"));
        assertEquals(List.of(), call(service("com.velnenor.cs.osdeviceservice.api.OSDeviceService"), "getDeviceNodes"));
        // service fails with an AssertionError if the description service is not registered, so
        // the lookup alone is the check.
        service("com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService");
    }
}
