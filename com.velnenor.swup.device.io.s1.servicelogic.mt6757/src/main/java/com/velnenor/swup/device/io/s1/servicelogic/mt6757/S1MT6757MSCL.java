package com.velnenor.swup.device.io.s1.servicelogic.mt6757;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Service logic for executing MSCL (MemStick Content Load).
 */
class S1MT6757MSCL extends S1MT6757ServiceLogic {

    S1MT6757MSCL(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6757MSCL() {
    }

    /**
     * Sends only the MSCDF data. Closes S1 directly through the utils instead of calling
     * finalizeService. Initialises with both flags false.
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        // Phase 1: Service initialization
        initService(pContext, pConfig, false, false);

        // Phase 2: Data sending
        log("Sending data to the device...");
        // Separation is switched on before MSCDF is sent, as in the other services.
        separateHeaderAndPayload(true);
        sendMSCDF(pConfig);
        log("...data sent successfully.");

        // Phase 3: Service finalization to close the ongoing service as requested
        log("Finalizing service...");
        // Whether the device restarts depends on isRestartRequested.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());

        // Phase 4: Client notification with SR object
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }
}
