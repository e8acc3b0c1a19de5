/*
 * Runs the activation service. After initialising the service, it signs the SIM lock on the device
 * using the IMEI from identification and the system info bytes read over the FxTool channel. It
 * then always attempts a device shutdown and stores the loader logs. The result stays
 * NOT_APPLICABLE unless signing completes. A failed shutdown turns a successful result into
 * SERVICE_FAILED, but it is only logged if the service had already failed.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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

/**
 * The service logic for Activation service.
 *
 */
class FXTSDM630Activation extends FXTSDM630ServiceLogic {

    /**
     * Shared logger for all instances, used only to record shutdown failures.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    FXTSDM630Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * This constructor should NOT be used! The Empty constructor is used here only for
     * ServiceLogicFactory.
     */
    FXTSDM630Activation() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext,
            ExecutingServiceConfig pServiceConfig) throws IOException, SignSimlockException {
        // Starts as NOT_APPLICABLE so the finally block can tell whether the main steps completed.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext, false, false);

            log("Sending data to the device...");
            FxToolChannel vChannel = getChannel().getSubChannel(FxToolChannel.class);
            FxToolProtocol vProtocol = getProtocol();
            IdentificationResult vIdentificationResult = getIdentifiers();
            // Exceptions from signing, such as SignSimlockException, leave the try block with
            // vResult unchanged and propagate once the finally block has run.
            getUtils().signSimlock(vChannel, pContext, pServiceConfig, vProtocol,
                    vIdentificationResult.getIMEI(), vProtocol.getSystemInfoBytes(vChannel));

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL,
                    "Activation executed!");

            log("...successfully finalized.");
        } finally {
            // Shutdown is attempted on every path, including after a failure.
            try {
                getUtils()
                        .shutdown(getChannel().getSubChannel(FxToolChannel.class),
                                getProtocol());
            } catch (IOException pEx) {
                aLogger.error("Failed to shutdown after running service", pEx);
                // Only a successful result is replaced. When the try block threw, the shutdown
                // error is logged and swallowed, so the original exception is the one that
                // propagates.
                if (ServiceResultType.SUCCESSFUL == vResult.getResultType()) {
                    vResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, pEx);
                }
            }
            // Loader logs are stored after the shutdown attempt, whether or not it succeeded.
            setLoaderLogs(pServiceConfig);
        }

        return vResult;
    }
}
