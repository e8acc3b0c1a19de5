package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformIdentificator;

/**
 * Identifies a SM6125 device by its rollback counters.
 */
public class FXTSM6125PlatformIdentificator extends FxToolPlatformIdentificator {
}
