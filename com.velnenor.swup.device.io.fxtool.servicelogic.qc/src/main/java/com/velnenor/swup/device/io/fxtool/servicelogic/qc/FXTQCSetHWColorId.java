/*
 * Writes the hardware color id on QC devices by delegating the whole service to the inherited
 * runSetHWColorId step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Set HW color id: writes the color the user picks.
 */
class FXTQCSetHWColorId extends FXTQCServiceLogic {

    FXTQCSetHWColorId(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Uses the no-argument FXTQCServiceLogic constructor implicitly, so no protocol or utilities
     * are passed in directly.
     */
    FXTQCSetHWColorId() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runSetHWColorId(pContext, pConfig);
    }
}
