/*
 * Contract for a registry of device unit sessions keyed by device connection id, with lookup,
 * listing of all ids and clearing.
 */
package com.velnenor.swup.ma.client.repair.phone;

import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;

import java.util.Set;

public interface IPhoneManager {
    public void addPhone(String pDeviceConnectionId, DeviceUnitSession pDeviceUnitSession);

    public DeviceUnitSession getPhone(String pDeviceConnectionId);

    public Set<String> getAllDeviceConnectionIds();

    public void clear();
}
