/*
 * Runs the multiple lock reset on an SM6125 device by writing one TA unit through the inherited
 * runTaUnit.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Multiple lock reset: resets the SIM lock retry counters.
 */
class FXTSM6125MLR extends FXTSM6125ServiceLogic {

    FXTSM6125MLR(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6125MLR() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // A new byte[4] holds four zero bytes, since Java fills new arrays with zeros; these bytes
        // are written to the inherited UNIT_LOCK_COUNTERS unit.
        return runTaUnit(pContext, pConfig, UNIT_LOCK_COUNTERS, new byte[4]);
    }
}
