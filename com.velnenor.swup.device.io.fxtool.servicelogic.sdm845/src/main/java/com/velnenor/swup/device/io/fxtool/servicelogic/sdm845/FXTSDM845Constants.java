package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import java.util.List;

/**
 * Constants of the SDM845 service logics.
 */
final class FXTSDM845Constants {

    /**
     * The APP_SW entries a firmware update leaves alone: the user's data and the system, so only
     * the firmware is written.
     */
    static final List<String> FWU_EXCLUDE_FILES_APPSW = List.of("userdata.sin", "system.sin", "cache.sin");

    /** Makes slot a active after flashing. */
    static final String SET_ACTIVE_SLOT_A = "TYPE=\"SET_ACTIVE_SLOT\";SLOT=\"a\";";

    private FXTSDM845Constants() {
    }
}
