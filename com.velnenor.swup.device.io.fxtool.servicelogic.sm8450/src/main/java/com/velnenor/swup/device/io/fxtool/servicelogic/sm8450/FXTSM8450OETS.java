/*
 * Runs the SM8450 on-line embedded test software service, sharing the inherited
 * runEmbeddedTestSoftware with FXTSM8450ETS.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * On-line embedded test software: unlocks the theft protection through the backend, then writes the test software.
 */
class FXTSM8450OETS extends FXTSM8450ServiceLogic {

    FXTSM8450OETS(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8450OETS() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The true flag is what separates this service from the plain ETS service, which passes
        // false. The Activator registers this class for ONLINE_EMBEDDED_TEST_SOFTWARE.
        return runEmbeddedTestSoftware(pContext, pConfig, true);
    }
}
