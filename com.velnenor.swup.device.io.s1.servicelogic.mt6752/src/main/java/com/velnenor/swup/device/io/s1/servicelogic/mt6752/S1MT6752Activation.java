/*
 * Runs the activation service for this platform. After initService is called with false, it passes
 * the channel, protocol and identified IMEI to signSimlock, closes the S1 session, and reports a
 * successful ACTIVATION result. If signing or I/O fails, the exception propagates before the
 * session is closed, and no result is built.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Device activation implementation for S1 MT6752.
 */
class S1MT6752Activation extends S1MT6752ServiceLogic {

    /**
     * Hands protocol and utilities to the superclass; the no-argument form below relies on the
     * superclass's own no-argument constructor instead.
     */
    S1MT6752Activation(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6752Activation() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
            throws IOException, SignSimlockException {

        // The third argument is false here, as for the memory stick and refurbish services, while
        // the update and customization services pass true.
        initService(pContext, pServiceConfig, false);
        log("Sending data to the device...");
        GenericChannel vChannel = getChannel();
        S1Protocol vS1Protocol = getProtocol();
        IdentificationResult vIdentificationResult = getIdentifiers();
        getUtils().signSimlock(vChannel, pContext, pServiceConfig, vS1Protocol,
                vIdentificationResult.getIMEI());
        log("...data sent successfully.");

        log("Finalizing service...");
        // The restart choice is taken from isRestartRequested, not fixed here.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        // Reached only if signSimlock returned without throwing; unlike most results in this
        // package, it names the ServiceType.
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION,
                ServiceResultType.SUCCESSFUL, "Activation executed!");
        log("...successfully finalized.");
        return vResult;
    }

}
