/*
 * Resets the SM8550 water level adjustment angle with one write to the UNIT_WATER_LEVEL_ANGLE
 * unit. The unit constant comes from the superclass chain, and the write goes through the
 * inherited runTaUnit step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Water level adjustment angle reset: clears the stored angle.
 */
class FXTSM8550WaterLevelAdjustmentAngleReset extends FXTSM8550ServiceLogic {

    /**
     * Passes the protocol and utilities straight to the SM8550 base class.
     */
    FXTSM8550WaterLevelAdjustmentAngleReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Leaves all setup to the base class's no-argument constructor.
     */
    FXTSM8550WaterLevelAdjustmentAngleReset() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The data array has length zero, so no bytes are supplied. How an empty write is handled
        // is up to runTaUnit.
        return runTaUnit(pContext, pConfig, UNIT_WATER_LEVEL_ANGLE, new byte[0]);
    }
}
