package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformIdentificator;

/**
 * Identifies a SM6350 device by its rollback counters.
 */
public class FXTSM6350PlatformIdentificator extends FxToolPlatformIdentificator {
}
