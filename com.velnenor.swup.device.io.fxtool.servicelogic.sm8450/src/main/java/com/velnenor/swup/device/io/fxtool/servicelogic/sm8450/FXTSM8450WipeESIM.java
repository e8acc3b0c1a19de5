/*
 * Marks an SM8450 device for an eSIM profile wipe by writing a one-byte payload to the TA unit
 * UNIT_WIPE_ESIM through the inherited runTaUnit step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * eSIM profile wipe: the device wipes its eSIM profiles at the next start.
 */
class FXTSM8450WipeESIM extends FXTSM8450ServiceLogic {

    FXTSM8450WipeESIM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8450WipeESIM() {
    }

    /**
     * The single byte 1 is the whole payload. A new array is built on each run, so no run shares a
     * buffer with another.
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runTaUnit(pContext, pConfig, UNIT_WIPE_ESIM, new byte[] {1});
    }
}
