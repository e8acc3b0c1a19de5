/*
 * Runs the memory stick content load service. After initService it sends only the MSCDF data,
 * closes the S1 session with the restart choice from isRestartRequested, and returns a plain
 * SUCCESSFUL result. It sends no diagnostics and calls no finalizeService, closing the session
 * straight through the utilities.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Memory stick load implementation for S1 MT6752.
 */
class S1MT6752MSCL extends S1MT6752ServiceLogic {

    S1MT6752MSCL(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6752MSCL() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        initService(pContext, pConfig, false);
        log("Sending data to the device...");
        sendMSCDF(pConfig);
        log("...data sent successfully.");
        log("Finalizing service...");
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        // The result carries no ServiceType, unlike the activation result.
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }

}
