/*
 * Runs the SM8550 type approval mode service by passing the enable key and the disable key to the
 * inherited runTaFiles step. That step decides how the keys are used, so one class covers
 * switching the mode on and off.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Type approval mode enable or disable: writes the service's type approval mode TA files.
 */
class FXTSM8550TAM extends FXTSM8550ServiceLogic {

    /**
     * Passes the protocol and utilities straight to the SM8550 base class.
     */
    FXTSM8550TAM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Leaves all setup to the base class's no-argument constructor.
     */
    FXTSM8550TAM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The same two keys go to runTaFiles on every run, whatever the config holds.
        return runTaFiles(pContext, pConfig, FileKey.TYPE_APPROVAL_MODE_ENABLE, FileKey.TYPE_APPROVAL_MODE_DISABLE);
    }
}
