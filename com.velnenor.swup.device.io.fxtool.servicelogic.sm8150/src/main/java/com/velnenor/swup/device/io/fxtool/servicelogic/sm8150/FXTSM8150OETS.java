/*
 * Online embedded test software for SM8150: runService calls runEmbeddedTestSoftware with true as
 * its third argument. The Activator registers this class for ONLINE_EMBEDDED_TEST_SOFTWARE, while
 * FXTSM8150ETS serves EMBEDDED_TEST_SOFTWARE.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * On-line embedded test software: unlocks the theft protection through the backend, then writes the test software.
 */
class FXTSM8150OETS extends FXTSM8150ServiceLogic {

    FXTSM8150OETS(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8150OETS() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The result and any exception of runEmbeddedTestSoftware pass through unchanged.
        return runEmbeddedTestSoftware(pContext, pConfig, true);
    }
}
