package com.velnenor.cs.device.io.mgmnt;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.USBLocation;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.deviceunit.ServiceableUnit;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * The session of a device unit that the device management took up on a USB device node. Its
 * channel reaches the node; reading from the device (identification, battery level) and running
 * services take the device's protocol layer, which this session does not have, so it stays
 * unidentified.
 */
class UsbDeviceUnitSession implements DeviceUnitSession {

    private final String aDeviceSessionID = UUID.randomUUID().toString();
    private final DeviceNode aDeviceNode;
    private final DeviceConfig aDeviceConfig;
    private final DeviceUnit aDeviceUnit;
    private volatile SessionState aState = SessionState.CONNECTED;

    /**
     * @param pDeviceNode the node the device unit is on
     * @param pDeviceConfig how the device unit is connected
     */
    UsbDeviceUnitSession(DeviceNode pDeviceNode, DeviceConfig pDeviceConfig) {
        aDeviceNode = pDeviceNode;
        aDeviceConfig = pDeviceConfig;
        GenericChannel vChannel = new GenericChannel(
            new USBLocation(pDeviceNode.getLocationId(), pDeviceNode.getUSBDeviceSpeed()));
        aDeviceUnit = new DeviceUnit(new DeviceUnitDescriptor(null, false), new ServiceableUnit() {
            @Override
            public GenericChannel getChannel() {
                return vChannel;
            }

            @Override
            public String getCurrentBatteryLevel() throws IOException {
                throw new IOException("No protocol to read the battery level of " + aDeviceNode);
            }
        });
    }

    @Override
    public String getDeviceSessionID() {
        return aDeviceSessionID;
    }

    @Override
    public SessionState getState() {
        return aState;
    }

    @Override
    public DeviceUnit getDeviceUnit() {
        return aDeviceUnit;
    }

    @Override
    public void identify(ProgressMonitor pProgress) throws EmmaException {
        aState = SessionState.FAILED;
        throw new EmmaException("No protocol to identify " + aDeviceNode);
    }

    @Override
    public MatchingUpdateServices getMatchingUpdateServices(boolean pIsServiceFilteringDisabled,
        ProgressMonitor pProgress) {
        throw new IllegalStateException("Not identified: " + aDeviceNode);
    }

    @Override
    public ServiceExecutor prepareServiceExecution(EssService pService,
        Map<String, String> pServiceParameters, ProgressMonitor pProgress) {
        throw new IllegalStateException("Not identified: " + aDeviceNode);
    }

    /**
     * @return how the device unit is connected
     */
    DeviceConfig getDeviceConfig() {
        return aDeviceConfig;
    }

    /**
     * Ends the session: the device unit was disconnected.
     */
    void end() {
        aState = SessionState.DISCONNECTED;
    }

    @Override
    public String toString() {
        return "Session " + aDeviceSessionID + " of " + aDeviceNode;
    }
}
