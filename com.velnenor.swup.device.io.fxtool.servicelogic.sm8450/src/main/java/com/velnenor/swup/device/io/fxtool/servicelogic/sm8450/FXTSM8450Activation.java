/*
 * Runs the activation service on an FXT SM8450 device. It connects, signs the simlock using the
 * device IMEI and the system info bytes read over the channel, and then always shuts the
 * connection down. The result stays NOT_APPLICABLE unless signing returns. The finally block hands
 * the current result to tryShutdownAndGetResult, which can replace it, and collects loader logs
 * even when an exception escapes.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class FXTSM8450Activation extends FXTSM8450ServiceLogic {

    FXTSM8450Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8450Activation() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException,
            SignSimlockException {
        // Shutdown receives this value if initialization or signing throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Init (Connect)
            initService(pContext);

            // Sign Simlock request
            log("Sending data to the device...");
            // The system info bytes are read from the device in the same statement, before
            // signSimlock runs.
            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers()
                    .getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));
            log("...data sent successfully.");

            // Create success result, should be override by tryShutdownAndGetResult if it
            // gets an error.
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Set only after signing returns without an exception.
            vResult = new ServiceResult(ServiceType.ACTIVATION,
                    ServiceResultType.SUCCESSFUL, "Activation executed!");
        } finally {
            // Shutdown (Disconnect)
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            // Runs on both success and failure, after shutdown has produced the final result.
            setLoaderLogs(pConfig);
        }
        // Reached only when nothing was thrown; it is logged after the disconnect has finished.
        log("...successfully finalized.");
        return vResult;
    }
}
