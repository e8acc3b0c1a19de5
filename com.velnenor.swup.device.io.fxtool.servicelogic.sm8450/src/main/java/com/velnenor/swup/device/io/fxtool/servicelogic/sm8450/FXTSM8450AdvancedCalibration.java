/*
 * Runs the advanced calibration service on an FXT SM8450 device. It connects, sends the
 * calibration data taken from the service config through the inherited sendAdvancedCalibration,
 * and always disconnects in finally. The result moves from NOT_APPLICABLE to SUCCESSFUL only after
 * sending returns, and tryShutdownAndGetResult may still replace it during shutdown.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSM8450AdvancedCalibration extends FXTSM8450ServiceLogic {

    FXTSM8450AdvancedCalibration(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8450AdvancedCalibration() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        // Shutdown receives this value if connecting or sending throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Init (Connect)
            initService(pContext);

            // Send Advanced Calibration xml
            log("Sending data to the device...");
            // Delegates to the inherited helper and passes the whole config, from which the data
            // to send is read.
            sendAdvancedCalibration(pConfig);
            log("...data sent successfully.");

            // Create success result, should be override by tryShutdownAndGetResult if it
            // gets an error.
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

        } finally {
            // Shutdown (Disconnect)
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            // Loader logs are collected whether or not an exception escapes.
            setLoaderLogs(pConfig);
        }
        log("...successfully finalized.");
        // Returns whatever tryShutdownAndGetResult produced, not necessarily SUCCESSFUL.
        return vResult;
    }
}
