package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import java.util.List;

/**
 * Constants of the MSM8996 S1 service logics.
 */
final class S1MSM8996Constants {

    /**
     * The APP_SW entries a firmware update leaves alone: the user's data and the system, so only
     * the firmware is written.
     */
    static final List<String> FWU_EXCLUDE_FILES_APPSW = List.of("userdata.sin", "system.sin", "cache.sin");

    private S1MSM8996Constants() {
    }
}
