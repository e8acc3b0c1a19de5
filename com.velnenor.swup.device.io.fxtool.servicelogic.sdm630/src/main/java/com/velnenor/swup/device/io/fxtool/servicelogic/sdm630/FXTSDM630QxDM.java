/*
 * Runs the QxDM service. It initialises the shared service state, sends the QxDM data, shuts the
 * device down through the FxTool sub-channel and reports success. Loader logs are stored in the
 * finally block whether the run succeeds or throws.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * The QxDM concrete logic.
 *
 */
class FXTSDM630QxDM extends FXTSDM630ServiceLogic {

    FXTSDM630QxDM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM630QxDM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        ServiceResult vResult;
        try{
            initService(pContext, false, false);

            log("Sending data to the device...");
            sendQxDM(pConfig);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Unlike MSCL, no synch call comes before the shutdown.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            // Runs even when a step throws, so the logs are saved before the exception reaches the
            // caller and vResult is then never returned.
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

}
