/*
 * Runs the activation service on an S1 device. After initialization it signs the SIM lock and then
 * the remote lock with the device IMEI, closes the S1 session and returns an ACTIVATION success
 * result. An exception from either signing step leaves runService before closeS1 is reached and
 * before any result is built.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Used for interaction with activation perspective.
 */
class S1MT6737TActivation extends S1MT6737TServiceLogic {

    S1MT6737TActivation(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6737TActivation() {
        super();
    }


    @Override
    public ServiceResult runService(
            ExecutingContext pContext, ExecutingServiceConfig pServiceConfig
    ) throws IOException, SignRemoteLockException, SignSimlockException {

        // Both flags are false, the same as in the memory stick content load service.
        initService(pContext, pServiceConfig, false, false);
        log("Sending data to the device...");
        GenericChannel vChannel = getChannel();
        S1Protocol vS1Protocol = getProtocol();
        IdentificationResult vIdentificationResult = getIdentifiers();
        // The SIM lock is signed before the remote lock; both calls use the channel, protocol and
        // identification result fetched just above.
        getUtils().signSimlock(vChannel, pContext, pServiceConfig, vS1Protocol, vIdentificationResult.getIMEI());
        // The red-colour check becomes the boolean argument. The version response bytes cached by
        // the protocol for this channel are passed along with the IMEI.
        getUtils().signRemoteLock(
                vChannel, pContext, pServiceConfig, vS1Protocol,
                vIdentificationResult.getColor() == Color.RED, vIdentificationResult.getIMEI(),
                vS1Protocol.getCachedVersionResponseBytes(vChannel)
        );
        log("...data sent successfully.");

        log("Finalizing service...");
        // The restart choice comes from isRestartRequested instead of being fixed.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!");
        log("...successfully finalized.");

        return vResult;
    }
}
