/*
 * Turns the service menu off by writing a one-byte value of 0 to the service menu TA unit through
 * the inherited runTaUnit step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Service menu disable.
 */
class FXTQCServiceMenuDisable extends FXTQCServiceLogic {

    FXTQCServiceMenuDisable(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTQCServiceMenuDisable() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // FXTQCServiceMenuEnable writes 1 to the same unit, so the two classes must name the same
        // unit constant.
        return runTaUnit(pContext, pConfig, UNIT_SERVICE_MENU, new byte[] {0});
    }
}
