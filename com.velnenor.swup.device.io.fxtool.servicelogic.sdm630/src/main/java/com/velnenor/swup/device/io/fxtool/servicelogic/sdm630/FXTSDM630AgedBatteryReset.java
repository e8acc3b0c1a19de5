/*
 * Runs the aged battery reset service: it initialises the service, sends the reset data through
 * the base class, shuts the device down and reports SUCCESSFUL. Unlike the activation logic, the
 * shutdown is inside the try block, so a failing shutdown propagates as an exception instead of
 * being turned into a result.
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
 * The service logic for Aged Battery Reset service.
 *
 */
class FXTSDM630AgedBatteryReset extends FXTSDM630ServiceLogic {

    FXTSDM630AgedBatteryReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * This constructor should NOT be used! The Empty constructor is used here only for
     * ServiceLogicFactory.
     */
    FXTSDM630AgedBatteryReset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext,
            ExecutingServiceConfig pConfig) throws IOException {
        // Assigned only when every step succeeds; any exception leaves the method without a
        // result.
        ServiceResult vResult;
        try {
            initService(pContext, false, false);

            log("Sending data to the device...");
            sendAgedBatteryReset(pConfig);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Shutdown happens before the result is built, so SUCCESSFUL also means the device was
            // shut down.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

            log("...successfully finalized.");
        } finally {
            // Runs on both the success and the failure path.
            setLoaderLogs(pConfig);
        }

        return vResult;
    }
}
