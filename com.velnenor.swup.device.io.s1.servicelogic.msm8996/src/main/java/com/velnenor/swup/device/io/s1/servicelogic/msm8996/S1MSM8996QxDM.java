/*
 * Runs the QxDM-related services on an MSM8996 device: after initService it sends QxDM data
 * through sendQxDM, closes the S1 session and returns a successful result. The activator registers
 * this class for QXDM, QXDM_AND_USB_ENABLE_ONCE and QXDM_AND_USB_DISABLE, and nothing in this
 * method distinguishes between them.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * S1 Service Logic for Qualcomm's MSM8996 Platform QxDM Service.
 */
class S1MSM8996QxDM extends S1MSM8996ServiceLogic {
    S1MSM8996QxDM(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }

    S1MSM8996QxDM() {}

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {
        initService(pContext, pConfig, false, false);
        log("Sending data to the device...");
        // Any IOException from sending propagates, so closeS1 below runs only after a successful
        // send.
        sendQxDM(pConfig);
        log("...data sent successfully.");

        log("Finalizing service...");
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }

}
