package com.velnenor.cs.device.io.hw.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which hardware platform each platform key stands for. The platform bundles configure their
 * keys while they run (e.g. "YOSHINO" stands for "HW_PLATFORM_FXT_MSM8998"); identification maps
 * the key a device reports to its hardware platform. Registered as an OSGi service.
 */
public class HWPlatformDescriptionService {

    private final Map<String, String> aHWPlatforms = new ConcurrentHashMap<>();

    /**
     * @param pPlatformKey the key a device reports, e.g. "YOSHINO"
     * @param pHWPlatform the hardware platform id it stands for, e.g. "HW_PLATFORM_FXT_MSM8998"
     */
    public void configure(String pPlatformKey, String pHWPlatform) {
        aHWPlatforms.put(pPlatformKey, pHWPlatform);
    }

    /**
     * @param pPlatformKey a key configured before; others are ignored
     */
    public void unconfigure(String pPlatformKey) {
        aHWPlatforms.remove(pPlatformKey);
    }

    /**
     * @param pPlatformKey the key a device reports
     * @return the hardware platform id configured for the key, or null if none is
     */
    public String getHWPlatform(String pPlatformKey) {
        return aHWPlatforms.get(pPlatformKey);
    }
}
