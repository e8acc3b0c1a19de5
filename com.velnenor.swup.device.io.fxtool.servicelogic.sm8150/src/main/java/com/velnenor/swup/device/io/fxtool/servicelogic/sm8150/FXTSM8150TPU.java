/*
 * Runs the SM8150 theft protection unlock by delegating the whole service to the inherited
 * runTheftProtectionUnlock, so no device step happens in this class itself.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Theft protection unlock: writes the remote unlock that the backend signs.
 */
class FXTSM8150TPU extends FXTSM8150ServiceLogic {

    FXTSM8150TPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Through the implicit super() call, this constructor still sets the SM8150 mapper and the
     * SET_ACTIVE_PARTITION_A slot command.
     */
    FXTSM8150TPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runTheftProtectionUnlock(pContext, pConfig);
    }
}
