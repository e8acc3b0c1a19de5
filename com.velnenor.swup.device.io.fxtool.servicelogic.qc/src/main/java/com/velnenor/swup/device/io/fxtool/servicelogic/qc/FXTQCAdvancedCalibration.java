/*
 * Runs the advanced calibration service by initializing the session and calling
 * sendAdvancedCalibration with the service config, returning SUCCESSFUL when both steps complete
 * without an exception. The device is shut down and loader logs are stored in a finally block, so
 * this happens on failure too.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTQCAdvancedCalibration extends FXTQCServiceLogic {

    FXTQCAdvancedCalibration(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTQCAdvancedCalibration() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {
        // Kept as NOT_APPLICABLE if an exception leaves the try block; tryShutdownAndGetResult
        // then receives this value before the exception propagates.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            sendAdvancedCalibration(pConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        // Logged only when neither the service steps nor the finally block threw.
        log("...successfully finalized.");
        return vResult;
    }
}
