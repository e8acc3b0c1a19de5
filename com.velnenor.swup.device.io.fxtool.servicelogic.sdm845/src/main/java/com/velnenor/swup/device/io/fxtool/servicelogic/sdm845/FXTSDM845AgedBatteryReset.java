/*
 * Runs the AGED_BATTERY_RESET service: it initialises the session, sends the reset through
 * sendAgedBatteryReset, shuts the device down and reports SUCCESSFUL. Loader logs are attached to
 * the config on every path.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSDM845AgedBatteryReset extends FXTSDM845ServiceLogic {

    FXTSDM845AgedBatteryReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM845AgedBatteryReset() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        ServiceResult vResult;
        try {
            initService(pContext, false, false);
            log("Sending data to the device...");
            sendAgedBatteryReset(pConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Shutdown sits inside the try body, so an IOException here skips the SUCCESSFUL
            // result and reaches the caller instead of becoming a SERVICE_FAILED result.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
