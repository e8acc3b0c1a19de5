/*
 * Runs the MT6762 theft protection unlock by delegating to the inherited runTheftProtectionUnlock
 * step, with the MT6762 partition mapper and slot command set by the base class.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * Theft protection unlock: writes the remote unlock that the backend signs.
 */
class FXTMT6762TPU extends FXTMT6762ServiceLogic {

    FXTMT6762TPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Used by the service logic factories, since the base constructor obtains the protocol through
     * OSGi.
     */
    FXTMT6762TPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        return runTheftProtectionUnlock(pContext, pConfig);
    }
}
