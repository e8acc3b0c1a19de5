package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import java.util.List;

/**
 * Constants of the SDM630 service logics.
 */
final class FXTSDM630Constants {

    /**
     * The APP_SW entries a firmware update leaves alone: the user's data and the system, so only
     * the firmware is written.
     */
    static final List<String> FWU_EXCLUDE_FILES_APPSW = List.of("userdata.sin", "system.sin", "cache.sin");

    private FXTSDM630Constants() {
    }
}
