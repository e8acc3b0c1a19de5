package com.velnenor.cs.ma.fc.core.equipment.session;

/**
 * The model of the device units (phones) connected to this computer. The device management
 * registers its model as an OSGi service under this interface; the core hands it out through
 * {@code CoreServices.getDeviceUnitModel()}.
 */
public interface DeviceUnitModel {

    /**
     * From now on the listener is told of every device unit that is added or removed.
     *
     * @param pListener the listener
     */
    void addDeviceUnitChangeListener(DeviceUnitChangeListener pListener);

    /**
     * The listener is told of no more changes.
     *
     * @param pListener a listener added before; others are ignored
     */
    void removeDeviceUnitChangeListener(DeviceUnitChangeListener pListener);
}
