/*
 * Runs the activation service on an MSM8996 device over S1. After initService prepares the
 * session, it signs the simlock for the device's IMEI through the shared utilities. It then closes
 * the S1 session and reports a successful ACTIVATION result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * S1 Service Logic for Qualcomm's MSM8996 Platform Activation Service.
 */
class S1MSM8996Activation extends S1MSM8996ServiceLogic {
    /**
     * Constructor
     * @param pProtocol The S1Protocol instance used to communicate with the device
     * @param pUtils Service logic utilities to be used
     */
    S1MSM8996Activation(S1Protocol pProtocol,S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }

    S1MSM8996Activation() {}

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SignSimlockException {
        // Both flags are false here, as in the ETS, MSCL and QxDM logics.
        initService(pContext, pConfig, false, false);
        log("Sending data to the device...");
        /* Signed simlock */
        GenericChannel vChannel = getChannel();
        S1Protocol vS1Protocol = getProtocol();
        IdentificationResult vIdentificationResult = getIdentifiers();
        // The IMEI comes from the identification result of the connected device. If signing throws
        // SignSimlockException, the method leaves here and the closeS1 call below is not reached.
        getUtils().signSimlock(vChannel, pContext, pConfig, vS1Protocol, vIdentificationResult.getIMEI());
        log("...data sent successfully.");

        /* Post Activate */
        log("Finalizing service...");
        // The session is closed only after signing succeeds; the restart argument comes from
        // isRestartRequested, not from this service.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION,
            ServiceResultType.SUCCESSFUL,
            "Activation executed!");

        log("...successfully finalized.");
        return vResult;
    }
}
