/*
 * Runs the SM8550 SPC write by delegating to the inherited runWriteSpc step with the context and
 * config unchanged. This class holds no state of its own.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Write SPC: writes the product code of the service's sales item.
 */
class FXTSM8550WriteSPC extends FXTSM8550ServiceLogic {

    /**
     * Passes the protocol and utilities straight to the SM8550 base class.
     */
    FXTSM8550WriteSPC(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Leaves all setup to the base class's no-argument constructor.
     */
    FXTSM8550WriteSPC() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The step's result is returned unchanged, and its exceptions propagate.
        return runWriteSpc(pContext, pConfig);
    }
}
