package com.velnenor.cs.ma.fc.core.equipment.session;

/**
 * The model of the device units (phones) connected to this computer. The device management
 * registers its model as an OSGi service under this interface; the core hands it out through
 * {@code CoreServices.getDeviceUnitModel()}.
 */
public interface DeviceUnitModel {
}
