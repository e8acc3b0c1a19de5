/*
 * Requests the eSIM wipe through runTaUnit by writing the single byte 1 to TA unit UNIT_WIPE_ESIM.
 * This is the same one-byte flag form as the service menu enable, on a different unit.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * eSIM profile wipe: the device wipes its eSIM profiles at the next start.
 */
class FXTSM6350WipeESIM extends FXTSM6350ServiceLogic {

    FXTSM6350WipeESIM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6350WipeESIM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The result of runTaUnit is returned unchanged, and any exception from writing the unit
        // propagates, since runService declares throws Exception.
        return runTaUnit(pContext, pConfig, UNIT_WIPE_ESIM, new byte[] {1});
    }
}
