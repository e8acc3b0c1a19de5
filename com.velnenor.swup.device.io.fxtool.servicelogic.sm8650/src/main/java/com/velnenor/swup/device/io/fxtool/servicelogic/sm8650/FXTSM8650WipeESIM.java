/*
 * Service logic that forwards the context and config to the inherited runTaUnit together with the
 * eSIM-wipe unit and returns that call's ServiceResult.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * eSIM profile wipe: the device wipes its eSIM profiles at the next start.
 */
class FXTSM8650WipeESIM extends FXTSM8650ServiceLogic {

    FXTSM8650WipeESIM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8650WipeESIM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The payload is one byte holding 1, the same value the service-menu service sends for its
        // own unit.
        return runTaUnit(pContext, pConfig, UNIT_WIPE_ESIM, new byte[] {1});
    }
}
