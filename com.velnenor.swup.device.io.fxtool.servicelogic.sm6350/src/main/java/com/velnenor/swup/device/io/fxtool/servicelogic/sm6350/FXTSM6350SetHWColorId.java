/*
 * Sets the hardware color id by delegating the whole service to the inherited runSetHWColorId
 * step. This class only binds that step to the SM6350 partition mapper and slot command chosen in
 * FXTSM6350ServiceLogic.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Set HW color id: writes the color the user picks.
 */
class FXTSM6350SetHWColorId extends FXTSM6350ServiceLogic {

    FXTSM6350SetHWColorId(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6350SetHWColorId() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The result and any exception of runSetHWColorId reach the caller unchanged.
        return runSetHWColorId(pContext, pConfig);
    }
}
