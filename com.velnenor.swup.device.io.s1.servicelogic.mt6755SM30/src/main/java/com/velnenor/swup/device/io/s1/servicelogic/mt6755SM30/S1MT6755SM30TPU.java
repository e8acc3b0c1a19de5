/*
 * Runs Theft Protection Unlock on an MT6755SM30 phone in the same steps as the other platforms. It
 * prepares the session with both flags false, has the backend sign the remote lock, closes the
 * session and reports success.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Theft Protection Unlock for S1 MT6755SM30: the remote lock is signed through the backend and the
 * session closed.
 */
class S1MT6755SM30TPU extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30TPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SignRemoteLockException {
        initService(pContext, pConfig, false, false);
        log("Theft Protection Unlock ongoing...");
        // The inputs are whether the identification color is RED, the IMEI, and the version
        // response bytes the protocol cached for this channel. Any exception here skips closeS1.
        aUtils.signRemoteLock(aChannel, pContext, pConfig, aProtocol,
                aIdentificationResult.getColor() == Color.RED, aIdentificationResult.getIMEI(),
                aProtocol.getCachedVersionResponseBytes(aChannel));
        log("...device successfully unlocked.");
        log("Finalizing service...");
        // finalizeService is not called, so the flash-in-progress mark is not touched at the end.
        closeS1();
        log("...successfully finalized.");
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
