/*
 * Runs the activation service. After session setup, the utilities sign the simlock using the
 * device's IMEI and system information bytes read over the FX tool channel. The device is then
 * always shut down and the loader logs saved. The result starts as NOT_APPLICABLE and becomes
 * SUCCESSFUL only after signing returns; a failed shutdown turns it into SERVICE_FAILED.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class FXTMSM8998Activation extends FXTMSM8998ServiceLogic {

    /**
     * One logger shared by all instances; here it records only a shutdown failure.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    FXTMSM8998Activation(final FxToolProtocol pProtocol,
                         final FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }
    
    FXTMSM8998Activation() {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(final ExecutingContext pContext,
                                    final ExecutingServiceConfig pServiceConfig)
                                    throws IOException, SignSimlockException {
        // Stays NOT_APPLICABLE if anything in the try block throws, and that exception still
        // leaves the method after the finally block runs.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext, false, false);
            log("Sending data to the device...");
            FxToolChannel vChannel = getChannel().getSubChannel(FxToolChannel.class);
            FxToolProtocol vProtocol = getProtocol();
            IdentificationResult vIdentificationResult = getIdentifiers();
            // The system information bytes are read from the device in the argument list, before
            // signSimlock runs.
            getUtils().signSimlock(
                vChannel, pContext, pServiceConfig, vProtocol, vIdentificationResult.getIMEI(),
                vProtocol.getSystemInfoBytes(vChannel));
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceType.ACTIVATION,
                                        ServiceResultType.SUCCESSFUL,
                                        "Activation executed!");
            log("...successfully finalized.");
        } finally {
            // Shutdown runs even when signing failed. Its IOException is caught so it cannot
            // replace an exception already leaving the try block. It only downgrades a SUCCESSFUL
            // result, so NOT_APPLICABLE stays as it is.
            try {
                getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            } catch (IOException pEx) {
                aLogger.error("Failed to shutdown after running service", pEx);
                if (ServiceResultType.SUCCESSFUL == vResult.getResultType()) {
                    vResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, pEx);
                }
            }
            // Saved last, after the shutdown attempt, whatever the outcome.
            setLoaderLogs(pServiceConfig);
        }
        return vResult;
    }
}
