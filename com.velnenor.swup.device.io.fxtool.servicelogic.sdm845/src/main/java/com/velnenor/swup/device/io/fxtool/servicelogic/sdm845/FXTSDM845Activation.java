/*
 * Runs the ACTIVATION service on a connected device. After initService, it calls signSimlock with
 * the device IMEI and the system info bytes read over the FX tool sub-channel, then attempts a
 * shutdown on every path and attaches loader logs. A shutdown failure turns an otherwise
 * successful result into SERVICE_FAILED.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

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

class FXTSDM845Activation extends FXTSDM845ServiceLogic {

    /**
     * Used only to record a failed shutdown in the finally block.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    FXTSDM845Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM845Activation() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig) throws
            IOException, SignSimlockException {
        // This starting value matters only to the finally block when the try body throws. In that
        // case a shutdown error is logged without replacing it, and the original exception still
        // propagates.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext, false, false);
            log("Sending data to the device...");
            FxToolChannel vChannel = getChannel().getSubChannel(FxToolChannel.class);
            FxToolProtocol vProtocol = getProtocol();
            IdentificationResult vIdentificationResult = getIdentifiers();
            // Signing gets the IMEI from getIdentifiers and system info bytes that are read from
            // the device, over the same sub-channel, as the call's arguments are evaluated.
            getUtils().signSimlock(
                    vChannel,
                    pContext,
                    pServiceConfig,
                    vProtocol,
                    vIdentificationResult.getIMEI(),
                    vProtocol.getSystemInfoBytes(vChannel));
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!");
            log("...successfully finalized.");
        } finally {
            try {
                // Shutdown is attempted even after an exception from initService or signing.
                getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            } catch (IOException pEx) {
                aLogger.error("Failed to shutdown after running service", pEx);

                // Only a success is replaced. For example, if signing worked but shutdown threw,
                // the caller gets SERVICE_FAILED carrying that IOException instead of "Activation
                // executed!".
                if (ServiceResultType.SUCCESSFUL == vResult.getResultType()) {
                    vResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, pEx);
                }
            }
            // Runs after the shutdown attempt whatever its outcome, so loader logs are attached on
            // every path.
            setLoaderLogs(pServiceConfig);
        }

        return vResult;
    }
}
