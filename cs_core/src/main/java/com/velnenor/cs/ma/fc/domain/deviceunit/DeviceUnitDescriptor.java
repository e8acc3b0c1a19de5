package com.velnenor.cs.ma.fc.domain.deviceunit;

/**
 * What is known about a device unit: before identification nothing, afterwards its hardware
 * platform and whether its type allocation code (TAC) is blocked.
 */
public class DeviceUnitDescriptor {

    private final String aHWPlatform;
    private final boolean aBlockedTAC;

    /**
     * @param pHWPlatform the hardware platform id, e.g. "HW_PLATFORM_FXT_MSM8998", or null if not
     *            known
     * @param pBlockedTAC true if the device unit's TAC is blocked
     */
    public DeviceUnitDescriptor(String pHWPlatform, boolean pBlockedTAC) {
        aHWPlatform = pHWPlatform;
        aBlockedTAC = pBlockedTAC;
    }

    /**
     * @return the hardware platform id, e.g. "HW_PLATFORM_FXT_MSM8998", or null if not known
     */
    public String getHWPlatform() {
        return aHWPlatform;
    }

    /**
     * @return true if the device unit's type allocation code is blocked from service
     */
    public boolean hasBlockedTAC() {
        return aBlockedTAC;
    }
}
