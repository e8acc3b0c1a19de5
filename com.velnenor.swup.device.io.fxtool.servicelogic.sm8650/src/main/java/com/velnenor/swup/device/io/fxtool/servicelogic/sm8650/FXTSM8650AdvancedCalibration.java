package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
* This class is all about the logic for the ADVANCED CALIBRATION service.
*/
class FXTSM8650AdvancedCalibration extends FXTSM8650ServiceLogic {


	/**
    * Standard constructor.
    *
    * @param pProtocol            Command handling
    * @param pServiceLogicUtils   Utilities
    */
    FXTSM8650AdvancedCalibration(FxToolProtocol pProtocol,
                    FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
    * Default constructor.
    */
    FXTSM8650AdvancedCalibration() {
        super();
    }

    /**
    * Runs Advanced Calibration.
    *
    * @param pContext For communication with the UI.
    * @param pConfig Service configuration.
    * @return The result of the service.
    * @throws IOException if the connection is lost.
    *
    * {@inheritDoc}
    *
    * @see ServiceLogic#runService(ExecutingContext,
                            ExecutingServiceConfig)
    */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
    throws IOException {
        // NOT_APPLICABLE is the result handed to the shutdown when sending fails before success is
        // set.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
    try {
        initService(pContext);

        log("Sending data to the device...");
        // An IOException from here skips the SUCCESSFUL result but still reaches the finally
        // block.
        sendAdvancedCalibration(pConfig);
        log("...data sent successfully.");

        log("Finalizing service. Please allow up to 10 minutes for this step...");
        vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
    } finally {
        // The device shutdown and the loader logs are always attempted, and the shutdown may
        // change the returned result.
        vResult = getUtils().tryShutdownAndGetResult(
                        getChannel(), getProtocol(), vResult);
        setLoaderLogs(pConfig);
    }

        // This is logged only when every step completed without an exception.
        log("...successfully finalized.");
        return vResult;
    }
}
