/*
 * Runs USB charging enable or disable on SM8150 devices through the inherited runTaFiles, giving
 * it both USB charging file keys.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * USB charging enable or disable: writes the service's USB charging TA files.
 */
class FXTSM8150SetUSBCharging extends FXTSM8150ServiceLogic {

    FXTSM8150SetUSBCharging(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8150SetUSBCharging() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // Both keys are passed whatever the requested service type is. This class does not branch
        // on the type, so the choice between enable and disable is left to runTaFiles.
        return runTaFiles(pContext, pConfig, FileKey.USB_CHARGING_ENABLE, FileKey.USB_CHARGING_DISABLE);
    }
}
