/*
 * Multiple lock reset for SM8150: runService writes four zero bytes to TA unit UNIT_LOCK_COUNTERS
 * through runTaUnit. The Activator registers this class for MULTIPLE_LOCK_RESET under
 * HW_PLATFORM_FXT_SM8150.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Multiple lock reset: resets the SIM lock retry counters.
 */
class FXTSM8150MLR extends FXTSM8150ServiceLogic {

    FXTSM8150MLR(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8150MLR() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // new byte[4] is four bytes, each 0 by Java array initialization.
        return runTaUnit(pContext, pConfig, UNIT_LOCK_COUNTERS, new byte[4]);
    }
}
