/*
 * Runs the MT6762 upload RCA data service by delegating to the inherited runUploadRCAData step,
 * while the base class fixes the MT6762 partition mapper and slot command.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Upload RCA data: sends the device's diagnostics to the backend now.
 */
class FXTMT6762UploadRCAData extends FXTMT6762ServiceLogic {

    FXTMT6762UploadRCAData(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * The base no-argument constructor gets the protocol from OSGi for the service logic
     * factories.
     */
    FXTMT6762UploadRCAData() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runUploadRCAData(pContext, pConfig);
    }
}
