/*
 * Runs a theft-protection unlock in one pass: initService opens the session, the inherited
 * utilities sign the remote lock from the identified device's data, closeS1 finalizes, and a
 * SUCCESSFUL result is returned, while failures leave as exceptions.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * S1 Service Logic for Qualcomm's MSM8996 Platform Theft Protection Unlock Service: the remote
 * lock is signed through the backend and the session closed.
 */
class S1MSM8996TPU extends S1MSM8996ServiceLogic {

    S1MSM8996TPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SignRemoteLockException {
        // Passes the same two false flags as this platform's set-color and type-approval logics.
        initService(pContext, pConfig, false, false);
        log("Theft Protection Unlock ongoing...");
        // The flag is true only for Color.RED. If this call throws, closeS1 below is never
        // reached.
        aUtils.signRemoteLock(aChannel, pContext, pConfig, aProtocol,
                aIdentificationResult.getColor() == Color.RED, aIdentificationResult.getIMEI(),
                aProtocol.getCachedVersionResponseBytes(aChannel));
        log("...device successfully unlocked.");
        log("Finalizing service...");
        closeS1();
        log("...successfully finalized.");
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
