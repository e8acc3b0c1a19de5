/*
 * Loads memory-stick content. After initService with both flags false, it sends only the MSCDF
 * data, closes the S1 session through the utilities with the requested restart behaviour, and
 * returns a plain successful result. Unlike the update flows, it sends no partition image, boot,
 * application software or FSP, and does not call finalizeService.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * S1 Memory stick content load
 */
class S1MT6755SM30MSCL extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30MSCL(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Default constructor used by the factory
     */
    S1MT6755SM30MSCL() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        initService(pContext, pConfig, false, false);

        log("Sending data to the device...");
        separateHeaderAndPayload(true);
        // An IOException from the send propagates to the caller, and closeS1 is then not reached.
        sendMSCDF(pConfig);
        log("...data sent successfully.");

        log("Finalizing service...");
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");

        return vResult;
    }
}
