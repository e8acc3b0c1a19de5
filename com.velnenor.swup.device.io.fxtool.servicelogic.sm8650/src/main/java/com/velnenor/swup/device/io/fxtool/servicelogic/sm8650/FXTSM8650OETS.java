/*
 * Runs the SM8650 online embedded test software service through the inherited
 * runEmbeddedTestSoftware step with its flag set to true. The Activator registers this class for
 * ONLINE_EMBEDDED_TEST_SOFTWARE.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * On-line embedded test software: unlocks the theft protection through the backend, then writes the test software.
 */
class FXTSM8650OETS extends FXTSM8650ServiceLogic {

    /**
     * The base class adds the SM8650 file mapper and SET_ACTIVE_SLOT_A to these arguments.
     */
    FXTSM8650OETS(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * The base class builds the mapper and slot command itself.
     */
    FXTSM8650OETS() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The true flag is the only difference from FXTSM8650ETS, which passes false to the same
        // step.
        return runEmbeddedTestSoftware(pContext, pConfig, true);
    }
}
