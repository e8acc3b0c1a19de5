/*
 * Switches repair mode on by writing a one-byte value of 1 to the repair mode TA unit through the
 * inherited runTaUnit step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Repair mode enable.
 */
class FXTQCRepairModeEnable extends FXTQCServiceLogic {

    FXTQCRepairModeEnable(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Delegates to the no-argument FXTQCServiceLogic constructor, which obtains the protocol
     * itself instead of taking it as a parameter.
     */
    FXTQCRepairModeEnable() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runTaUnit(pContext, pConfig, UNIT_REPAIR_MODE, new byte[] {1});
    }
}
