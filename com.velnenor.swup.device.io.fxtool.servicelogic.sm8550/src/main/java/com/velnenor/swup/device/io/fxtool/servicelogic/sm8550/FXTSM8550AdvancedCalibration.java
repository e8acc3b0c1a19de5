/*
 * Runs the advanced calibration service: initService, then sendAdvancedCalibration with the
 * service configuration, then a SUCCESSFUL result. The finally block always shuts the device down
 * and stores the loader logs, and the shutdown helper's return value is the final result.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSM8550AdvancedCalibration extends FXTSM8550ServiceLogic
{
    FXTSM8550AdvancedCalibration(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8550AdvancedCalibration()
    {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException
    {
        // This stays NOT_APPLICABLE if initService or sendAdvancedCalibration throws, and it is
        // the value passed into the shutdown helper in that case.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try
        {
            initService(pContext);

            log("Sending data to the device...");
            sendAdvancedCalibration(pConfig);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            // The result carries no service type or message, only the SUCCESSFUL result type.
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        finally
        {
            // The shutdown helper receives the current result and may replace it; setLoaderLogs
            // runs after it, so logs from the shutdown are included.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        // An IOException thrown from the try block leaves the method before this line.
        log("...successfully finalized.");

        return vResult;
    }
}
