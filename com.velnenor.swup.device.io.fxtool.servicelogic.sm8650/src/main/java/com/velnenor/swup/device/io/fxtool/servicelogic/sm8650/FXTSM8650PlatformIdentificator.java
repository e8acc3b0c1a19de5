package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformIdentificator;

/**
 * Identifies a SM8650 device by its rollback counters.
 */
public class FXTSM8650PlatformIdentificator extends FxToolPlatformIdentificator {
}
