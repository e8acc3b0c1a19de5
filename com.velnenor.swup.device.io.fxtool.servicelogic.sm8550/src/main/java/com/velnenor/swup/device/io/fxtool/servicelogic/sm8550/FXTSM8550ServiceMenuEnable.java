/*
 * Turns on the service menu on an SM8550 device by writing to UNIT_SERVICE_MENU, the same TA unit
 * that FXTSM8550ServiceMenuDisable writes.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Service menu enable: the device shows its service menu at the next start.
 */
class FXTSM8550ServiceMenuEnable extends FXTSM8550ServiceLogic {

    FXTSM8550ServiceMenuEnable(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8550ServiceMenuEnable() {
    }

    /**
     * The single byte 1 is the whole payload. The disable service writes 0 instead, so the two
     * services differ only in this byte.
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runTaUnit(pContext, pConfig, UNIT_SERVICE_MENU, new byte[] {1});
    }
}
