package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * S1 Service Logic for Qualcomm's MSM8996 Platform Aged Battery Reset Service.
 */
class S1MSM8996AgedBatteryReset extends S1MSM8996ServiceLogic {

    /**
     * Constructor
     * @param pProtocol The S1Protocol instance used to communicate with the device
     * @param pUtils Service logic utilities to be used
     */
    S1MSM8996AgedBatteryReset(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }

    S1MSM8996AgedBatteryReset() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {
        // Same initialisation as Activation, MSCL and QxDM: both flags are false.
        initService(pContext, pConfig, false, false);
        log("Sending data to the device...");
        /* Aged battery reset */
        sendAgedBatteryReset(pConfig);
        log("...data sent successfully.");

        log("Finalizing service...");
        // Reached only if the reset was sent without an IOException. The session is then closed,
        // restarting if requested.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        // Unlike Activation, the result carries no ServiceType.
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }

}
