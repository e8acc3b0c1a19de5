/*
 * Writes QxDM TA files through runTaFiles, passing four file keys at once: QxDM_ENABLE,
 * QxDM_DISABLE, QXDM_AND_USB_DEBUG_ENABLE_ONCE and QXDM_AND_USB_DEBUG_DISABLE. The Activator
 * registers this one class for the service types QXDM, QXDM_AND_USB_ENABLE_ONCE and
 * QXDM_AND_USB_DISABLE.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * QxDM (and USB debugging) enable or disable: writes the service's QxDM TA files.
 */
class FXTSM8150QxDM extends FXTSM8150ServiceLogic {

    FXTSM8150QxDM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8150QxDM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws Exception {
        // The class picks no key by service type; all four keys go to runTaFiles together with the
        // config.
        return runTaFiles(pContext, pConfig, FileKey.QxDM_ENABLE, FileKey.QxDM_DISABLE,
                FileKey.QXDM_AND_USB_DEBUG_ENABLE_ONCE, FileKey.QXDM_AND_USB_DEBUG_DISABLE);
    }
}
