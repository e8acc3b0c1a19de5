package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;

import java.io.IOException;

/**
 * The steps of the S1 MT6737T services, those of every MediaTek platform.
 */
abstract class S1MT6737TServiceLogic extends S1MTKServiceLogic {

    /**
     * @param pProtocol the protocol
     * @param pServiceLogicUtils the shared steps
     */
    S1MT6737TServiceLogic(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Looks the protocol up through OSGi.
     */
    S1MT6737TServiceLogic() {
    }

    /**
     * Sends the build properties held back, records the time of this flash and clears the flash
     * in progress mark.
     *
     * @param pClose true to end the S1 session, restarting the phone if asked
     * @throws IOException if a file could not be read or the phone failed
     */
    void finalizeService(boolean pClose) throws IOException {
        finalizeService(true, pClose);
    }
}
