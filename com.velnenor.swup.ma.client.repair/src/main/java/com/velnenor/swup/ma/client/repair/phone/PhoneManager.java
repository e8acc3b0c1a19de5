/*
 * Keeps the device unit sessions of connected phones in a map keyed by connection id, guarded by
 * the object's monitor, and builds the readable connection descriptions clients see. It also
 * defers switching device management off while phones are still connected. setDeviceManagementOff
 * only marks the request when the map is not empty, and each later removePhone retries it, so the
 * toggle happens once the last phone has been removed. setDeviceManagementOn clears a pending
 * request before toggling on.
 */
package com.velnenor.swup.ma.client.repair.phone;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.swup.ma.client.repair.api.types.DeviceConnection;
import com.velnenor.swup.ma.client.repair.devicemanagement.ToggleDeviceManagement;
import com.velnenor.swup.ma.client.repair.util.RepairClientErrorCodes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PhoneManager implements IPhoneManager {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Set when switching device management off was requested while devices were still registered.
     * Cleared once it is actually switched off or switched on again.
     */
    private boolean aMarkedForShutdown;
    // Connection location id -> device
    private final HashMap<String, DeviceUnitSession> aDeviceMap =
        new HashMap<String, DeviceUnitSession>();

    @Override
    public synchronized void addPhone(String pDeviceConnectionId,
        DeviceUnitSession pDeviceUnitSession) {
        aLogger.debug("Adding device with id: " + pDeviceConnectionId);
        aLogger.bindToSession(pDeviceUnitSession.getDeviceSessionID());
        aDeviceMap.put(pDeviceConnectionId, pDeviceUnitSession);
    }

    /**
     * Returns the removed session, or null after logging an error when the id is unknown. Either
     * way a pending off request is retried and the logger's session bindings are removed.
     */
    synchronized DeviceUnitSession removePhone(String pDeviceConnectionId) {
        DeviceUnitSession vDevice = aDeviceMap.remove(pDeviceConnectionId);
        if (vDevice == null) {
            aLogger.error(RepairClientErrorCodes.EC_A5_028,
                "Device with id " + pDeviceConnectionId + " not found and thus not removed.");
        } else {
            aLogger.debug("Device with id " + pDeviceConnectionId + " successfully removed.");
        }
        if (aMarkedForShutdown) {
            setDeviceManagementOff();
        }
        aLogger.removeSessionBindings();
        return vDevice;
    }

    @Override
    public synchronized DeviceUnitSession getPhone(String pDeviceConnectionId) {
        return aDeviceMap.get(pDeviceConnectionId);
    }

    @Override
    public synchronized Set<String> getAllDeviceConnectionIds() {
        // Returns a copy, so callers can iterate while phones are added or removed concurrently.
        return new HashSet<String>(aDeviceMap.keySet());
    }

    public static DeviceConnection createDeviceConnection(String vDeviceConnectionId,
        boolean pIsConnected) {
        String vControllerId = "?";
        String vPortId = ":?";
        int vIndex = -1;
        // Ids with four "#"-separated tokens carry the controller id in the third token
        String[] vTokens = vDeviceConnectionId.split("#");
        if (vTokens.length == 4) {
            // parse the controller token
            String vControllerToken = vTokens[2];
            // find the host controller id, located between the first two "&"
            int vIndexStart = vControllerToken.indexOf("&");
            if (vIndexStart != -1) {
                int vIndexStop = vControllerToken.indexOf("&", vIndexStart + 1);
                if (vIndexStop != -1) {
                    vControllerId = vControllerToken.substring(vIndexStart + 1, vIndexStop);
                    // Convert the controller id into a human readable format
                    try {
                        // A controller id that is not hex falls back to "?", while the port is
                        // still taken.
                        vControllerId = String.valueOf(Integer.parseInt(vControllerId, 16));
                    } catch (NumberFormatException e) {
                        aLogger.debug("Got exception when trying to parse '" + vControllerId
                            + "' from '" + vDeviceConnectionId + "'.");
                        vControllerId = "?";
                    }
                }
            }
            // find the device id located after the last ":" if any
            vIndex = vDeviceConnectionId.lastIndexOf(":");
        } else {
            // Otherwise expect "<controller>:<port>"; anything else keeps "?" for both
            vTokens = vDeviceConnectionId.split(":");
            // split drops trailing empty strings, so an id such as "1:" yields one token and keeps
            // both parts unknown.
            if (vTokens.length == 2) {
                vControllerId = vTokens[0];
                // find the device id located after the last ":" if any
                vIndex = vDeviceConnectionId.lastIndexOf(":");
            }
        }
        // get the port id
        if (vIndex != -1) {
            // The substring starts at the colon itself, so the port text carries its own
            // separator. Without a colon, the default ":?" plays that role.
            vPortId = vDeviceConnectionId.substring(vIndex);
        }

        String vConnectionDescription = "PHONE @USB:" + vControllerId + vPortId;

        return new DeviceConnection(vDeviceConnectionId, pIsConnected, vConnectionDescription);
    }

    @Override
    public synchronized void clear() {
        aDeviceMap.clear();
    }

    public void setDeviceManagementOff() {
        synchronized (this) {
            // The marker makes each later removePhone call this method again until the map is
            // empty.
            if (!aDeviceMap.isEmpty()) {
                aMarkedForShutdown = true;
                return;
            }
            aMarkedForShutdown = false;
        }
        // Toggled outside this monitor: device management calls addPhone and removePhone under
        // its own lock.
        new ToggleDeviceManagement().toggle(false);
    }

    /**
     * Clearing the marker first stops a pending off request from being carried out by a later
     * removePhone after this switch on.
     */
    public void setDeviceManagementOn() {
        synchronized (this) {
            aMarkedForShutdown = false;
        }
        new ToggleDeviceManagement().toggle(true);
    }
}
