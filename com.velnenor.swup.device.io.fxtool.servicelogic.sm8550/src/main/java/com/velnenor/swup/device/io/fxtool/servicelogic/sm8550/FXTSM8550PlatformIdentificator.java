package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformIdentificator;

/**
 * Identifies a SM8550 device by its rollback counters.
 */
public class FXTSM8550PlatformIdentificator extends FxToolPlatformIdentificator {
}
