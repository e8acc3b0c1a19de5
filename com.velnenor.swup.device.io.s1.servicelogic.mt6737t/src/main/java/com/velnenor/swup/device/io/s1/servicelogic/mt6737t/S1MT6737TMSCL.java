/*
 * Runs the memory stick content load service. After initialization it turns on header and payload
 * separation, sends only the MSCDF, closes the S1 session with the restart choice from
 * isRestartRequested and returns a plain success result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Used for interaction with Mem Stick Content Load perspective. Only the MSCDF
 * is sent to the device.
 *
 */
class S1MT6737TMSCL extends S1MT6737TServiceLogic {

    S1MT6737TMSCL(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6737TMSCL() {
        super();
    }

    @Override
    public ServiceResult runService(
            ExecutingContext pContext, ExecutingServiceConfig pConfig
    ) throws IOException {

        // Both flags are false. No partition image, boot, application software, FSP or e-label is
        // sent, and closeS1 is called directly without finalizeService.
        initService(pContext, pConfig, false, false);
        log("Sending data to the device...");
        separateHeaderAndPayload(true);
        sendMSCDF(pConfig);
        log("...data sent successfully.");
        log("Finalizing service...");
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");

        return vResult;
    }
}
