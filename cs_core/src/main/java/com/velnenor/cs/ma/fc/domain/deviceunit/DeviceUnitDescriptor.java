package com.velnenor.cs.ma.fc.domain.deviceunit;

/**
 * What is known about a device unit: before identification nothing, afterwards its hardware
 * platform and whether its type allocation code (TAC) is blocked; once the backend matched it, its
 * model name.
 */
public class DeviceUnitDescriptor {

    private final String aHWPlatform;
    private final boolean aBlockedTAC;
    private final String aModelName;

    /**
     * @param pHWPlatform the hardware platform id, e.g. "HW_PLATFORM_FXT_MSM8998", or null if not
     *            known
     * @param pBlockedTAC true if the device unit's TAC is blocked
     */
    public DeviceUnitDescriptor(String pHWPlatform, boolean pBlockedTAC) {
        this(pHWPlatform, pBlockedTAC, null);
    }

    /**
     * @param pHWPlatform the hardware platform id, or null if not known
     * @param pBlockedTAC true if the device unit's TAC is blocked
     * @param pModelName the model name the backend matched, or null if not known
     */
    public DeviceUnitDescriptor(String pHWPlatform, boolean pBlockedTAC, String pModelName) {
        aHWPlatform = pHWPlatform;
        aBlockedTAC = pBlockedTAC;
        aModelName = pModelName;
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

    /**
     * @return the model name the backend matched, or null if not known
     */
    public String getModelName() {
        return aModelName;
    }
}
