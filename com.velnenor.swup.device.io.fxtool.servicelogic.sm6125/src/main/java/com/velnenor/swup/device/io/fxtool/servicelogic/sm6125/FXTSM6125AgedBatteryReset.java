/*
 * Performs an aged battery reset on a connected device. It sends the reset data after session
 * setup, then shuts the device down in every case and stores the loader logs.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSM6125AgedBatteryReset extends FXTSM6125ServiceLogic {

    FXTSM6125AgedBatteryReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6125AgedBatteryReset() {
        // default constructor must be declared as the runtime constructor is defined
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        // NOT_APPLICABLE remains the input to the shutdown call when initialisation or sending
        // throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            sendAgedBatteryReset(pConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Unlike the activation service, this successful result carries no service type.
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // The shutdown result replaces vResult, and loader logs are stored whether or not the
            // send succeeded.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        log("...successfully finalized.");
        return vResult;
    }

}
