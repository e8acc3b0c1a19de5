/*
 * Refurbish with theft protection unlock for SM8150, registered by the Activator for
 * REFURBISH_TPU. It delegates to the inherited runRefurbishTPU step rather than to
 * FXTSM8150Refurbish.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Refurbish after unlocking the theft protection through the backend.
 */
class FXTSM8150RefurbishTPU extends FXTSM8150ServiceLogic {

    FXTSM8150RefurbishTPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8150RefurbishTPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The result of runRefurbishTPU is returned unchanged.
        return runRefurbishTPU(pContext, pConfig);
    }
}
