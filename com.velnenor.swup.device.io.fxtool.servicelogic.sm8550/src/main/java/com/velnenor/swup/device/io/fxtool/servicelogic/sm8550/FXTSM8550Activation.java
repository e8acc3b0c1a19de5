/*
 * Runs the ACTIVATION service: after initService it signs the SIM lock using the device IMEI and
 * the system info bytes read from the channel, then always shuts the device down through
 * tryShutdownAndGetResult, which decides the returned result.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class FXTSM8550Activation extends FXTSM8550ServiceLogic
{
    FXTSM8550Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8550Activation()
    {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SignSimlockException
    {
        // If anything before the assignment at the end of the try block throws, this
        // NOT_APPLICABLE value is the one handed to the finally block.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try
        {
            initService(pContext);

            log("Sending data to the device...");
            // The system info bytes are read fresh from the channel at this point and passed
            // together with the IMEI; a SignSimlockException from here skips the success result.
            getUtils().signSimlock(
                    getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(),
                    getProtocol().getSystemInfoBytes(getChannel()));
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            // Unlike some sibling services, this result carries both the service type and a
            // message.
            vResult = new ServiceResult(
                    ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!");
        }
        finally
        {
            // Runs on success and on failure. Whatever the shutdown helper returns replaces
            // vResult, and an exception from the try block still propagates once the logs are
            // stored.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        // Reached only when no exception escaped, so this message is never logged after a failure.
        log("...successfully finalized.");

        return vResult;
    }
}
