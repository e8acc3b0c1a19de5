package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
* This class is all about the logic for the aged battery reset service.
*/
class FXTSM8650AgedBatteryReset extends FXTSM8650ServiceLogic {


	/**
    * Standard constructor.
    *
    * @param pProtocol Command handling.
    * @param pServiceLogicUtils Utilities.
    */
    FXTSM8650AgedBatteryReset(FxToolProtocol pProtocol,
                    FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
    * Default constructor.
    */
    FXTSM8650AgedBatteryReset() {
        super();
    }

    /**
    * runService.
    *
    * @param pContext For communication with the UI.
    * @param pConfig Service configuration.
    * @return The result of the service.
    * @throws IOException if the connection is lost.
    *
    * {@inheritDoc}
    *
    * @see ServiceLogic#runService(ExecutingContext,
    * ExecutingServiceConfig)
    */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
    throws IOException {
        // This default stays in place if initialization or the reset throws, so the shutdown never
        // sees a false success.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
    try {
        initService(pContext);

        log("Sending data to the device...");
        // If this throws, the finally block still shuts the device down and collects loader logs.
        sendAgedBatteryReset(pConfig);
        log("...data sent successfully.");

        log("Finalizing service. Please allow up to 10 minutes for this step...");
        vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
    } finally {
        // The result returned is whatever the shutdown helper derives from the current result, not
        // necessarily SUCCESSFUL.
        vResult = getUtils().tryShutdownAndGetResult(
                        getChannel(), getProtocol(), vResult);
        setLoaderLogs(pConfig);
    }

        log("...successfully finalized.");
        return vResult;
    }
}
