package com.velnenor.cs.ma.fc.core.equipment.session;

/**
 * Told by the {@link DeviceUnitModel} when a device unit is added or removed.
 */
public interface DeviceUnitChangeListener {

    /**
     * Called on the device management's thread, once per added or removed device unit.
     *
     * @param pDeviceUnitChange what changed
     */
    void deviceUnitChanged(DeviceUnitChangeEvent pDeviceUnitChange);
}
