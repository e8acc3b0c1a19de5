/*
 * Activation service logic: after initService it signs the SIM lock with the device IMEI and the
 * system info bytes read over the channel. The finally block always attempts a device shutdown and
 * collects loader logs, whether signing succeeded or threw.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

/**
 * The logic to handle Activation service.
 */
class FXTSM8650Activation extends FXTSM8650ServiceLogic {


    FXTSM8650Activation(FxToolProtocol pProtocol,
        FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8650Activation() {
        super();
    }

    /**
     * runService.
     *
     * @see com.velnenor.cs.device.io.generic.servicelogic.ServiceLogic#runService(com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext, com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig)
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
                throws IOException, SignSimlockException {
        // Starts as NOT_APPLICABLE, so if initService or signSimlock throws, finally hands that
        // value to tryShutdownAndGetResult while the exception still propagates.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            // Relies on the channel and identifiers being available, which is why initService runs
            // first.
            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(),
                    getIdentifiers().getIMEI(),
                    getProtocol().getSystemInfoBytes(getChannel()));
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL,
                    "Activation executed!");
        } finally {
            // The returned value replaces the result, so the final outcome also reflects the
            // shutdown attempt and not only the activation step.
            vResult = getUtils().tryShutdownAndGetResult(
                            getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        // Reached only when nothing in the try or finally block threw.
        log("...successfully finalized.");

        return vResult;
    }

}
