package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformIdentificator;

/**
 * Identifies a SM8150 device by its rollback counters.
 */
public class FXTSM8150PlatformIdentificator extends FxToolPlatformIdentificator {
}
