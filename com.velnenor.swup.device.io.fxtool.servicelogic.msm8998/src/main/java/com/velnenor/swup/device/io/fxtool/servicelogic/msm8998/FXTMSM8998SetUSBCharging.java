/*
 * Writes the USB charging enable or disable TA items from the service config to an MSM8998 device
 * and then shuts it down. The steps sit in a try whose finally always collects the loader logs.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Set USB Charging for MSM8998 specific service logic implementation.
 *
 */
class FXTMSM8998SetUSBCharging extends FXTMSM8998ServiceLogic {

    FXTMSM8998SetUSBCharging(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998SetUSBCharging() {
        super();
    }

    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {

        try{
            initService(pContext, false, false);

            log("Sending data to the device...");
            sendUSBCharging(pConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // This shuts down directly instead of calling finalizeService, since initService ran
            // with pSetFlashInProgress false and there is no flash-in-progress mark to clear.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());

            ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

            log("...successfully finalized.");

            return vResult;
        }finally{
            // This runs on success and on any exception, so the loader logs reach the config
            // either way.
            setLoaderLogs(pConfig);
        }
    }

}
