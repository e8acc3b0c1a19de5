package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import java.util.List;

/**
 * Constants of the MSM8998 service logics.
 */
final class FXTMSM8998Constants {

    /**
     * The APP_SW entries a firmware update leaves alone: the user's data and the system, so only
     * the firmware is written.
     */
    static final List<String> FWU_EXCLUDE_FILES_APPSW = List.of("userdata.sin", "system.sin", "cache.sin");

    private FXTMSM8998Constants() {
    }
}
