package com.velnenor.cs.device.io.mgmnt;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.device.DeviceCreationFilter;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent.ChangeType;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeListener;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * USB device management. While it is active it watches the operating system's device layer:
 * each device node that appears and passes the creation filter becomes a device unit with a
 * session, and the listeners are told; when the node goes, the session ends and the listeners are
 * told again. Registered as an OSGi service under this class and under {@link DeviceUnitModel}.
 */
public class DeviceManagement implements DeviceUnitModel {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** How often the device layer is asked for the plugged in devices. */
    private static final long POLL_MILLIS = 500;

    private final OSDeviceService aOSDeviceService;
    private final List<DeviceUnitChangeListener> aListeners = new CopyOnWriteArrayList<>();
    /** Every node seen since it appeared, taken up or not; the filter is asked once per node. */
    private final Set<DeviceNode> aSeenNodes = new HashSet<>();
    private final Map<DeviceNode, UsbDeviceUnitSession> aSessions = new HashMap<>();
    /** Set while active; read without the lock, so asking does not wait for a poll. */
    private volatile ScheduledExecutorService aPoller;
    private DeviceCreationFilter aFilter;

    /**
     * @param pOSDeviceService the operating system's device layer
     */
    public DeviceManagement(OSDeviceService pOSDeviceService) {
        aOSDeviceService = pOSDeviceService;
    }

    @Override
    public void addDeviceUnitChangeListener(DeviceUnitChangeListener pListener) {
        aListeners.add(pListener);
    }

    @Override
    public void removeDeviceUnitChangeListener(DeviceUnitChangeListener pListener) {
        aListeners.remove(pListener);
    }

    /**
     * @return true while devices are detected
     */
    public boolean isActive() {
        return aPoller != null;
    }

    /**
     * Starts detecting devices; does nothing if already active.
     *
     * @param pFilter decides which devices are taken up
     */
    public synchronized void start(DeviceCreationFilter pFilter) {
        if (aPoller == null) {
            aFilter = pFilter;
            aPoller = Executors.newSingleThreadScheduledExecutor(pRunnable -> {
                Thread vThread = new Thread(pRunnable, "Device management");
                vThread.setDaemon(true);
                return vThread;
            });
            aPoller.scheduleWithFixedDelay(this::poll, 0, POLL_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stops detecting devices. The sessions of the devices taken up end and the listeners are
     * told. May be called by a listener.
     */
    public synchronized void stop() {
        if (aPoller != null) {
            aPoller.shutdown();
            aPoller = null;
            for (DeviceNode vNode : new ArrayList<>(aSessions.keySet())) {
                remove(vNode);
            }
            aSeenNodes.clear();
        }
    }

    /**
     * Compares the plugged in devices with those seen before.
     */
    synchronized void poll() {
        // A poll that waited while the management stopped finds nothing.
        if (aPoller == null) {
            return;
        }
        try {
            List<DeviceNode> vNodes = aOSDeviceService.getDeviceNodes();
            for (DeviceNode vNode : new ArrayList<>(aSeenNodes)) {
                if (!vNodes.contains(vNode)) {
                    aSeenNodes.remove(vNode);
                    remove(vNode);
                }
            }
            for (DeviceNode vNode : vNodes) {
                // A listener may have stopped the management meanwhile.
                if (aPoller != null && aSeenNodes.add(vNode)) {
                    add(vNode);
                }
            }
        } catch (RuntimeException pEx) {
            // The next poll tries again; an exception would end the polling.
            aLogger.error("Device detection failed", pEx);
        }
    }

    private void add(DeviceNode pNode) {
        DeviceConfig vConfig = new DeviceConfig(new Connector(ConnectorType.USB),
            new Socket(pNode.getLocationId()));
        if (aFilter.shallDeviceBeCreated(pNode, vConfig)) {
            UsbDeviceUnitSession vSession = new UsbDeviceUnitSession(pNode, vConfig);
            aSessions.put(pNode, vSession);
            aLogger.info("Device connected: " + vSession);
            notifyListeners(ChangeType.DEVICE_UNIT_ADDED, vSession);
        } else {
            aLogger.debug("Device ignored: " + pNode);
        }
    }

    private void remove(DeviceNode pNode) {
        UsbDeviceUnitSession vSession = aSessions.remove(pNode);
        if (vSession != null) {
            vSession.end();
            aLogger.info("Device disconnected: " + vSession);
            notifyListeners(ChangeType.DEVICE_UNIT_REMOVED, vSession);
        }
    }

    private void notifyListeners(ChangeType pChangeType, UsbDeviceUnitSession pSession) {
        DeviceConfig vConfig = pSession.getDeviceConfig();
        DeviceUnitChangeEvent vEvent = new DeviceUnitChangeEvent(pChangeType, pSession,
            vConfig.getConnector(), vConfig.getSocket());
        for (DeviceUnitChangeListener vListener : aListeners) {
            vListener.deviceUnitChanged(vEvent);
        }
    }
}
