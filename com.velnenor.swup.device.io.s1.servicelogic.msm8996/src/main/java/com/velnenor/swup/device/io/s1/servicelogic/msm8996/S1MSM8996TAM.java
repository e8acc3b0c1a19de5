package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * S1 Service Logic for Qualcomm's MSM8996 Platform Type Approval Mode Services (enable and
 * disable): the service's TA file is written and the session closed.
 */
class S1MSM8996TAM extends S1MSM8996ServiceLogic {

    S1MSM8996TAM() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {
        initService(pContext, pConfig, false, false);
        log("Sending data to the device...");
        sendTypeApprovalMode(pConfig);
        log("...data sent successfully.");
        log("Finalizing service...");
        closeS1();
        log("...successfully finalized.");
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
