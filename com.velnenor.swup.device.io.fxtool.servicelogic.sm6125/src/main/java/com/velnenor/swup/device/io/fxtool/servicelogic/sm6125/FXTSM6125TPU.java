/*
 * Runs the SM6125 theft protection unlock by delegating to the shared runTheftProtectionUnlock
 * step, which writes the unlock that the backend signs.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Theft protection unlock: writes the remote unlock that the backend signs.
 */
class FXTSM6125TPU extends FXTSM6125ServiceLogic {

    /**
     * Protocol and helpers pass straight up; the parent adds the SM6125 partition mapper and the
     * slot A command.
     */
    FXTSM6125TPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6125TPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runTheftProtectionUnlock(pContext, pConfig);
    }
}
