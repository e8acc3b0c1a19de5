/*
 * Runs the embedded test software service on an SM6125 device by delegating to the inherited
 * runEmbeddedTestSoftware.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Embedded test software: writes the test software.
 */
class FXTSM6125ETS extends FXTSM6125ServiceLogic {

    FXTSM6125ETS(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6125ETS() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The flag is passed as false here; the Activator registers the online test software as a
        // separate logic, FXTSM6125OETS.
        return runEmbeddedTestSoftware(pContext, pConfig, false);
    }
}
