/*
 * Service logic whose runService hands the context and config unchanged to the inherited
 * runSetHWColorId and returns that helper's result as is, with no unit or payload chosen here.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Set HW color id: writes the color the user picks.
 */
class FXTSM8650SetHWColorId extends FXTSM8650ServiceLogic {

    /**
     * Both arguments are passed upward untouched, and this class adds no fields.
     */
    FXTSM8650SetHWColorId(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8650SetHWColorId() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runSetHWColorId(pContext, pConfig);
    }
}
