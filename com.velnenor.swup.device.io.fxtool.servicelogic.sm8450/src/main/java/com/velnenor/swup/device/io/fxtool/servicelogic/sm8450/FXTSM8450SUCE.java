/*
 * Runs the SM8450 software update with content erase, using the same inherited runUpdate as
 * FXTSM8450SU but with the flag set to true.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Software update with content erase: writes all the software, the user's content too.
 */
class FXTSM8450SUCE extends FXTSM8450ServiceLogic {

    FXTSM8450SUCE(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8450SUCE() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // This true flag is the only difference between the two classes. Changing it turns this
        // service into a plain update that leaves the user's content alone.
        return runUpdate(pContext, pConfig, true);
    }
}
