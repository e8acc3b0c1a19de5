package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.util.List;

/**
 * Constants of the devices that are served through the FxTool library.
 */
public final class FxToolConstants {

    /** The USB ids of devices in the mode the FxTool library talks to (fastboot). */
    public static final List<VidPid> FXTOOL_VIDPIDS = List.of(new VidPid(0x0fce, 0x0dde));

    /** The name the FxTool protocol is registered under. */
    public static final String PROTOCOL_FXTOOL = "PROTOCOL_FXTOOL";

    private FxToolConstants() {
    }
}
