package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformIdentificator;

/**
 * Identifies a MT6762 device by its rollback counters.
 */
public class FXTMT6762PlatformIdentificator extends FxToolPlatformIdentificator {
}
