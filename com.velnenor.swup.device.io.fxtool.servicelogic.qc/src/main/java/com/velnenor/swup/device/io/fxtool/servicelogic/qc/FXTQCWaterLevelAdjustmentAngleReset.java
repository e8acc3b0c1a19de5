/*
 * Resets the water level adjustment angle by sending a zero-length payload to the water level
 * angle TA unit through the inherited runTaUnit step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Water level adjustment angle reset: clears the stored angle.
 */
class FXTQCWaterLevelAdjustmentAngleReset extends FXTQCServiceLogic {

    FXTQCWaterLevelAdjustmentAngleReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTQCWaterLevelAdjustmentAngleReset() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // Unlike the enable and disable services, which send one byte, this passes an empty array,
        // so runTaUnit receives no value bytes at all.
        return runTaUnit(pContext, pConfig, UNIT_WATER_LEVEL_ANGLE, new byte[0]);
    }
}
