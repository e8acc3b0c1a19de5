/*
 * Runs the software update with content erase on an SDM845 device through the inherited runUpdate.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Software update with content erase: writes all the software, the user's content too.
 */
class FXTSDM845SUCE extends FXTSDM845ServiceLogic {

    FXTSDM845SUCE(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM845SUCE() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The true flag is the only difference from FXTSDM845SU, which passes false; both share
        // the SDM845 mapper and slot-a command from FXTSDM845ServiceLogic.
        return runUpdate(pContext, pConfig, true);
    }
}
