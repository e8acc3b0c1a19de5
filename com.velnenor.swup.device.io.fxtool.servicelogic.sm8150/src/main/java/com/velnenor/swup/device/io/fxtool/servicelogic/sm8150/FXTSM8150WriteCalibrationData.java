/*
 * Runs the SM8150 write calibration service by writing a single byte to the inherited TA unit
 * UNIT_WRITE_CALIBRATION through runTaUnit.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Write calibration data: the device writes its calibration data at the next start.
 */
class FXTSM8150WriteCalibrationData extends FXTSM8150ServiceLogic {

    FXTSM8150WriteCalibrationData(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8150WriteCalibrationData() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The payload is a one-byte array holding 1. A fresh array is built on each call, so no
        // array is shared between runs.
        return runTaUnit(pContext, pConfig, UNIT_WRITE_CALIBRATION, new byte[] {1});
    }
}
