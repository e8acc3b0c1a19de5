/*
 * Runs the aged battery reset on an FXT MT6762 device by initialising the connection and sending
 * the reset for the given config. It reports success, then always attempts a shutdown and collects
 * the loader logs in the finally block.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTMT6762AgedBatteryReset extends FXTMT6762ServiceLogic {

    FXTMT6762AgedBatteryReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMT6762AgedBatteryReset() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        // Stays NOT_APPLICABLE if initialisation or the reset throws, and that value then goes to
        // the shutdown step.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);

            log("Sending data to the device...");
            sendAgedBatteryReset(pConfig);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // The shutdown helper decides the final result from the current one. The closing log
            // line runs only when no exception escaped.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        log("...successfully finalized.");
        return vResult;
    }
}
