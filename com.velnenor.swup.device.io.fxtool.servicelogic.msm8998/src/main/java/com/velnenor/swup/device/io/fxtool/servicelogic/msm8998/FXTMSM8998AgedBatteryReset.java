/*
 * Runs the aged battery reset service: it sets up the session, sends the reset data, shuts the
 * device down and reports SUCCESSFUL, saving the loader logs whether or not a step failed.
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

class FXTMSM8998AgedBatteryReset extends FXTMSM8998ServiceLogic {

    FXTMSM8998AgedBatteryReset(final FxToolProtocol pProtocol,
                         final FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }
    
    FXTMSM8998AgedBatteryReset() {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, final ExecutingServiceConfig pConfig) throws IOException {
        ServiceResult vResult;
        try {
            initService(pContext, false, false);
            log("Sending data to the device...");
            sendAgedBatteryReset(pConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Shutdown sits inside the try block, so if it throws, the exception leaves the method
            // and no result is returned; the loader logs are still saved.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            // Reached only once every earlier step has returned without an exception.
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
