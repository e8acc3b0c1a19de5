/*
 * Turns device unit change events into phone registry updates and connection events for clients.
 * Only USB connections are handled, and the socket location id becomes the device connection id
 * under which the session is stored in the PhoneManager given at construction. An added device is
 * registered, announced as connected and then identified. A removed device is taken out of the
 * manager and announced as disconnected only if it was known. Events are posted through an
 * EventService looked up from the OSGi bundle context on each notification, and are dropped with a
 * warning when no service can be found.
 */
package com.velnenor.swup.ma.client.repair.phone;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.BasicProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.fc.core.equipment.connector.Connector;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent.ChangeType;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeListener;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ma.client.repair.api.types.DeviceConnection;
import com.velnenor.swup.ma.client.repair.events.DeviceConnectionChangeEvent;
import com.velnenor.swup.ma.client.repair.util.RepairClientErrorCodes;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class PhoneListener implements DeviceUnitChangeListener {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private PhoneManager aPhoneManager;

    public PhoneListener(PhoneManager pPhoneManager) {
        aPhoneManager = pPhoneManager;
    }

    public void deviceUnitChanged(DeviceUnitChangeEvent pDeviceUnitChange) {
        Connector vConnector = pDeviceUnitChange.getConnector();
        ConnectorType vConnectorType = vConnector.getType();
        // Non-USB connectors are only logged, so neither the manager nor clients hear about them.
        if (vConnectorType != ConnectorType.USB) {
            aLogger.debug("Ignoring connected device. Connector type is not USB.");
        } else {
            Socket vSocket = pDeviceUnitChange.getSocket();
            String vDeviceConnectionId = vSocket.getLocationId();

            ChangeType vChangeType = pDeviceUnitChange.getChangeType();
            if (vChangeType == ChangeType.DEVICE_UNIT_ADDED) {
                DeviceUnitSession vDeviceSession = pDeviceUnitChange.getDeviceUnitSession();
                // The session is registered before the event is posted, so a lookup with this id
                // made in response to the event already finds it.
                aPhoneManager.addPhone(vDeviceConnectionId, vDeviceSession);

                notifyClientsConnectionChange(true, vDeviceConnectionId,
                    vDeviceSession.getDeviceUnit().getDescriptor().hasBlockedTAC());

                // Identify the device
                try {
                    // Identification runs after the connected event. A failure is logged and
                    // swallowed, so the device stays registered and announced.
                    vDeviceSession.identify(new BasicProgressMonitor());
                } catch (EmmaException pEx) {
                    aLogger.error(RepairClientErrorCodes.EC_A5_046, "Identification failed.", pEx);
                }
            } else if (vChangeType == ChangeType.DEVICE_UNIT_REMOVED) {
                // removePhone yields null for an unknown id, so no disconnected event is posted
                // for a device that was never added. Change types other than added and removed
                // fall through unhandled.
                DeviceUnitSession vRemoved = aPhoneManager.removePhone(vDeviceConnectionId);

                if (vRemoved != null) {
                    notifyClientsConnectionChange(false, vDeviceConnectionId,
                        vRemoved.getDeviceUnit().getDescriptor().hasBlockedTAC());
                }
            }
        }
    }

    /**
     * Builds the client-facing connection description from the id through createDeviceConnection
     * and posts it with the blocked flag. When there is no EventService, posting is skipped with a
     * warning.
     */
    void notifyClientsConnectionChange(boolean pIsConnected, String pDeviceConnectionId,
        boolean pBlocked) {
        DeviceConnection vDeviceConnection =
            PhoneManager.createDeviceConnection(pDeviceConnectionId, pIsConnected);

        getEventService().ifPresentOrElse(pEventService -> {
            pEventService.postEvent(new DeviceConnectionChangeEvent(vDeviceConnection, pBlocked));
        }, () -> {
            aLogger.warn("Could not get EventService");
        });
    }

    public void clear() {
        aPhoneManager.clear();
    }

    /**
     * FrameworkUtil.getBundle returns null when the class was not loaded by an OSGi bundle, so the
     * empty Optional covers that case as well as a bundle without a context.
     */
    private Optional<BundleContext> getContext() {
        Bundle vBundle = FrameworkUtil.getBundle(getClass());
        if (vBundle == null) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(vBundle.getBundleContext());
        }
    }

    private Optional<EventService> getEventService() {
        Optional<BundleContext> vContext = getContext();
        if (vContext.isPresent()) {
            return Optional.ofNullable(
                new OSGiServiceLookUpUtil(vContext.get()).getService(EventService.class));
        } else {
            return Optional.empty();
        }
    }
}
