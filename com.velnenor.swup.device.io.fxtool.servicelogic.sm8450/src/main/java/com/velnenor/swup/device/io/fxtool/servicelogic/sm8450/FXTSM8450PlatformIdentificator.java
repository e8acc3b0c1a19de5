package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformIdentificator;

/**
 * Identifies a SM8450 device by its rollback counters.
 */
public class FXTSM8450PlatformIdentificator extends FxToolPlatformIdentificator {
}
