/*
 * Resets the water level adjustment angle on an SM8450 device by writing to the TA unit
 * UNIT_WATER_LEVEL_ANGLE through the inherited runTaUnit step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Water level adjustment angle reset: clears the stored angle.
 */
class FXTSM8450WaterLevelAdjustmentAngleReset extends FXTSM8450ServiceLogic {

    FXTSM8450WaterLevelAdjustmentAngleReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8450WaterLevelAdjustmentAngleReset() {
    }

    /**
     * The payload is zero bytes long, unlike the one-byte payload that FXTSM8450WipeESIM passes to
     * the same step.
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runTaUnit(pContext, pConfig, UNIT_WATER_LEVEL_ANGLE, new byte[0]);
    }
}
