/*
 * Runs the theft protection unlock on an SDM845 device by delegating to the inherited
 * runTheftProtectionUnlock. It uses the SDM845 mapper and slot command from FXTSDM845ServiceLogic.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Theft protection unlock: writes the remote unlock that the backend signs.
 */
class FXTSDM845TPU extends FXTSDM845ServiceLogic {

    FXTSDM845TPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Leaves the protocol to the parent's no-argument constructor, so the logic can be made from
     * its class alone.
     */
    FXTSDM845TPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runTheftProtectionUnlock(pContext, pConfig);
    }
}
