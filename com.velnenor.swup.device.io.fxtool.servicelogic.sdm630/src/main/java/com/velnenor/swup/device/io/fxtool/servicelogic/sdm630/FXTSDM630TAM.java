/*
 * Runs the type-approval mode service: after initService with flash-in-progress and diagnostics
 * off, it sends the TYPE_APPROVAL_MODE enable and disable TA files through sendTypeApprovalMode
 * and shuts the device down. No finalizeService step runs. Any IOException reaches the caller, and
 * the loader logs are set in the finally block in every case.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

class FXTSDM630TAM extends FXTSDM630ServiceLogic {

    FXTSDM630TAM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Delegates to the base no-argument constructor, which resolves the protocol through OSGi.
     */
    FXTSDM630TAM() {

    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        ServiceResult vResult;
        try {
            initService(pContext, false, false);
            log("Sending data to the device...");
            sendTypeApprovalMode(pConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            // Runs whether sending or shutdown succeeds or throws.
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
