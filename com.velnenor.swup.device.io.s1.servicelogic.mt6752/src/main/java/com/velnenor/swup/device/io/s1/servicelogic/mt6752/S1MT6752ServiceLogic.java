package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;

import java.io.IOException;

/**
 * The steps of the S1 MT6752 services, those of every MediaTek platform.
 */
abstract class S1MT6752ServiceLogic extends S1MTKServiceLogic {

    /**
     * @param pProtocol the protocol
     * @param pServiceLogicUtils the shared steps
     */
    S1MT6752ServiceLogic(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Looks the protocol up through OSGi.
     */
    S1MT6752ServiceLogic() {
    }

    /**
     * Prepares the service without handing over diagnostics (see {@link #sendDiagnostics}).
     *
     * @param pContext the run
     * @param pConfig the service's files and settings
     * @param pSetFlashInProgress true to mark a flash in progress on the phone
     * @throws IOException if the phone failed
     */
    void initService(ExecutingContext pContext, ExecutingServiceConfig pConfig, boolean pSetFlashInProgress)
            throws IOException {
        initService(pContext, pConfig, pSetFlashInProgress, false);
    }

    /**
     * Sends the build properties held back and clears the flash in progress mark.
     *
     * @param pConfig the service's files
     * @param pSetFlashTimestamp true to record the time of this flash (customize and refurbish)
     * @param pClose true to end the S1 session, restarting the phone if asked
     * @throws IOException if a file could not be read or the phone failed
     */
    void finalizeService(ExecutingServiceConfig pConfig, boolean pSetFlashTimestamp, boolean pClose)
            throws IOException {
        finalizeService(pSetFlashTimestamp, pClose);
    }
}
