/*
 * Runs the SM8550 theft protection unlock by handing the whole service to the inherited
 * runTheftProtectionUnlock step. This class adds no state and no steps of its own.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Theft protection unlock: writes the remote unlock that the backend signs.
 */
class FXTSM8550TPU extends FXTSM8550ServiceLogic {

    /**
     * Passes the protocol and utilities straight to the SM8550 base class.
     */
    FXTSM8550TPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Leaves all setup to the base class's no-argument constructor.
     */
    FXTSM8550TPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // Nothing is caught here, so any exception from the inherited step reaches the caller
        // unchanged.
        return runTheftProtectionUnlock(pContext, pConfig);
    }
}
