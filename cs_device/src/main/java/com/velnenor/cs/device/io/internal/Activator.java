/*
 * Sets up this bundle's device layer when OSGi starts it. It creates a DeviceManagement that reads
 * device nodes from a tracked OSDeviceService, an empty HWPlatformDescriptionService that platform
 * bundles fill in, and the FxTool and S1 protocols. The trackers are kept in fields so that the
 * node source and the FxTool protocol can ask for the current service later, and so that stop can
 * close them once the management has ended its sessions.
 */
package com.velnenor.cs.device.io.internal;

import com.velnenor.cs.device.io.fxtool.FxToolConstants;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.device.io.s1.S1Constants;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.ma.client.api.FxToolService;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Registers the {@link DeviceManagement} (also as the {@link DeviceUnitModel}) on the registered
 * {@link OSDeviceService}, the {@link HWPlatformDescriptionService}, and the
 * {@link FxToolProtocol} on the registered {@link FxToolService}, and the {@link S1Protocol}.
 */
public class Activator implements BundleActivator {

    private ServiceTracker<OSDeviceService, OSDeviceService> aOSDeviceServices;
    private ServiceTracker<FxToolService, FxToolService> aFxToolServices;
    private DeviceManagement aDeviceManagement;

    @Override
    public void start(BundleContext pContext) {
        // The tracker is opened before the node source is built, so the lambda's getService can
        // find an OSDeviceService. While none is tracked, the lambda returns an empty list, so a
        // poll then treats every device as unplugged.
        aOSDeviceServices = new ServiceTracker<>(pContext, OSDeviceService.class, null);
        aOSDeviceServices.open();
        // Without a device layer no device is plugged in.
        aDeviceManagement = new DeviceManagement(() -> {
            OSDeviceService vService = aOSDeviceServices.getService();
            return vService == null ? List.of() : vService.getDeviceNodes();
        });
        // One registration under both interface names, so a lookup by either name gets this same
        // instance.
        pContext.registerService(
            new String[] {DeviceManagement.class.getName(), DeviceUnitModel.class.getName()},
            aDeviceManagement, null);
        pContext.registerService(HWPlatformDescriptionService.class,
            new HWPlatformDescriptionService(), null);
        aFxToolServices = new ServiceTracker<>(pContext, FxToolService.class, null);
        aFxToolServices.open();
        // FxToolProtocol is given the tracker's getService as a method reference rather than a
        // service, so it can reach whichever FxToolService is tracked when it asks.
        new ProtocolServiceUtility(pContext).addProtocolService(FxToolConstants.PROTOCOL_FXTOOL, FxToolProtocol.class,
            new FxToolProtocol(aFxToolServices::getService));
        new ProtocolServiceUtility(pContext).addProtocolService(S1Constants.PROTOCOL_NAME, S1Protocol.class,
            new S1Protocol());
    }

    @Override
    public void stop(BundleContext pContext) {
        // The management is stopped first. Its synchronized stop waits out any running poll, ends
        // every session and tells the listeners. Later polls return at once, so closing the
        // trackers afterwards cannot disturb a poll.
        aDeviceManagement.stop();
        aOSDeviceServices.close();
        aFxToolServices.close();
    }
}
