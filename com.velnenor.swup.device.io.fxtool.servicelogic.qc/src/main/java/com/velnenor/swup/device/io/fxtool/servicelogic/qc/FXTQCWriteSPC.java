/*
 * Writes the sales product code on QC devices by delegating the whole service to the inherited
 * runWriteSpc step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Write SPC: writes the product code of the service's sales item.
 */
class FXTQCWriteSPC extends FXTQCServiceLogic {

    FXTQCWriteSPC(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Calls the no-argument FXTQCServiceLogic constructor implicitly, so the same partition mapper
     * and slot command apply as with the two-argument form.
     */
    FXTQCWriteSPC() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runWriteSpc(pContext, pConfig);
    }
}
