package com.velnenor.cs.device.io.internal;

import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Registers the {@link DeviceManagement} (also as the {@link DeviceUnitModel}) on the registered
 * {@link OSDeviceService}, and the {@link HWPlatformDescriptionService}.
 */
public class Activator implements BundleActivator {

    private ServiceTracker<OSDeviceService, OSDeviceService> aOSDeviceServices;
    private DeviceManagement aDeviceManagement;

    @Override
    public void start(BundleContext pContext) {
        aOSDeviceServices = new ServiceTracker<>(pContext, OSDeviceService.class, null);
        aOSDeviceServices.open();
        // Without a device layer no device is plugged in.
        aDeviceManagement = new DeviceManagement(() -> {
            OSDeviceService vService = aOSDeviceServices.getService();
            return vService == null ? List.of() : vService.getDeviceNodes();
        });
        pContext.registerService(
            new String[] {DeviceManagement.class.getName(), DeviceUnitModel.class.getName()},
            aDeviceManagement, null);
        pContext.registerService(HWPlatformDescriptionService.class,
            new HWPlatformDescriptionService(), null);
    }

    @Override
    public void stop(BundleContext pContext) {
        aDeviceManagement.stop();
        aOSDeviceServices.close();
    }
}
