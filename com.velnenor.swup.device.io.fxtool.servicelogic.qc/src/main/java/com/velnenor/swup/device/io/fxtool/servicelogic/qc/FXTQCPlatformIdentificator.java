package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformIdentificator;

/**
 * Identifies a QC device by its rollback counters.
 */
public class FXTQCPlatformIdentificator extends FxToolPlatformIdentificator {
}
