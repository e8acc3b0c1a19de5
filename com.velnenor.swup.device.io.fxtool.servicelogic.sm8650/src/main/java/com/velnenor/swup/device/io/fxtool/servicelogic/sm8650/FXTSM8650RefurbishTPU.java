/*
 * Runs the SM8650 refurbish with theft protection unlock by delegating to the inherited
 * runRefurbishTPU step. The Activator registers this class for REFURBISH_TPU, apart from the plain
 * refurbish class.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Refurbish after unlocking the theft protection through the backend.
 */
class FXTSM8650RefurbishTPU extends FXTSM8650ServiceLogic {

    /**
     * The base class adds the SM8650 file mapper and SET_ACTIVE_SLOT_A to these arguments.
     */
    FXTSM8650RefurbishTPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * The base class builds the mapper and slot command itself.
     */
    FXTSM8650RefurbishTPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The result and any exception come straight from the inherited step.
        return runRefurbishTPU(pContext, pConfig);
    }
}
