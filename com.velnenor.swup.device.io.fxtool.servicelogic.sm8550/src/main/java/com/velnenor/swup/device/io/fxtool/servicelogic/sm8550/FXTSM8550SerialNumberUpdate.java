/*
 * Runs the serial number update service on an SM8550 device by delegating to the inherited
 * runSerialNumberUpdate step with the context and config unchanged.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Serial number update: writes the serial number the user enters.
 */
class FXTSM8550SerialNumberUpdate extends FXTSM8550ServiceLogic {

    FXTSM8550SerialNumberUpdate(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8550SerialNumberUpdate() {
    }

    /**
     * No serial number is read or checked here. The shared step gets only the context and config,
     * and its result and exceptions pass straight through.
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runSerialNumberUpdate(pContext, pConfig);
    }
}
