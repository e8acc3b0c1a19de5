/*
 * Runs the SM6350 aged battery reset. After initialising the service, it sends the reset through
 * the inherited sendAgedBatteryReset and marks the result successful. In every case it shuts down
 * through the utils and stores the loader logs.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * SM6350 service "AGED BATTERY RESET".
 */
class FXTSM6350AgedBatteryReset extends FXTSM6350ServiceLogic {

    FXTSM6350AgedBatteryReset(FxToolProtocol pProtocol,
                              FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6350AgedBatteryReset() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pServiceConfig) throws IOException {
        // Stays NOT_APPLICABLE, and is handed to the shutdown step, when initialisation or the
        // reset throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);

            log("Sending data to the device...");
            // Receives the service config. The success result below is built only if this call
            // returns normally.
            sendAgedBatteryReset(pServiceConfig);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // The final result is whatever tryShutdownAndGetResult returns for the result built so
            // far; this also runs on the exception path.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pServiceConfig);
        }

        log("...successfully finalized.");
        return vResult;
    }
}
