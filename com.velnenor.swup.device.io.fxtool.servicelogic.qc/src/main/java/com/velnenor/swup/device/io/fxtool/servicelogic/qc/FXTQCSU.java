/*
 * Runs a QC software update that keeps user content, delegating all of the work to the inherited
 * runUpdate step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Software update: writes the software but the user's content.
 */
class FXTQCSU extends FXTQCServiceLogic {

    FXTQCSU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTQCSU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // Passing false is the only difference from FXTQCSUCE, which calls runUpdate with true so
        // that user content is written as well.
        return runUpdate(pContext, pConfig, false);
    }
}
