package com.velnenor.cs.ma.fc.domain.deviceunit;

/**
 * A connected device unit (a phone): what is known about it and the part of it that services
 * run on.
 */
public class DeviceUnit {

    private final DeviceUnitDescriptor aDescriptor;
    private final ServiceableUnit aServiceableUnit;

    /**
     * @param pDescriptor what is known about the device unit
     * @param pServiceableUnit the part that services run on
     */
    public DeviceUnit(DeviceUnitDescriptor pDescriptor, ServiceableUnit pServiceableUnit) {
        aDescriptor = pDescriptor;
        aServiceableUnit = pServiceableUnit;
    }

    /**
     * @return what is known about the device unit
     */
    public DeviceUnitDescriptor getDescriptor() {
        return aDescriptor;
    }

    /**
     * @return the part of the device unit that services run on
     */
    public ServiceableUnit getServiceableUnit() {
        return aServiceableUnit;
    }
}
