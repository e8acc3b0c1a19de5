/*
 * Runs the RCA data upload service on an SM8450 device by delegating to the inherited
 * runUploadRCAData step with the context and config unchanged.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Upload RCA data: sends the device's diagnostics to the backend now.
 */
class FXTSM8450UploadRCAData extends FXTSM8450ServiceLogic {

    FXTSM8450UploadRCAData(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8450UploadRCAData() {
    }

    /**
     * Returns whatever ServiceResult the shared step produces, and its exceptions pass up to the
     * caller because nothing here catches them.
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runUploadRCAData(pContext, pConfig);
    }
}
