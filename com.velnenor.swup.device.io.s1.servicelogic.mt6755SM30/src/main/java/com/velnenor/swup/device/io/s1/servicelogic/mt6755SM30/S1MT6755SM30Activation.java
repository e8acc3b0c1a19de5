/*
 * Runs the activation service on an S1 device. It calls initService with both flags false, has the
 * utilities sign the simlock using the channel, the protocol and the identified IMEI, then closes
 * the S1 session and returns a successful ACTIVATION result. initService runs before the channel,
 * protocol and identifiers are read from the base class.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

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
 * Service implementation of the Activation.<br>
 *
 */
class S1MT6755SM30Activation extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30Activation(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

      //Default constructor used by the factory
    S1MT6755SM30Activation() {
    }


    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
            throws IOException, SignSimlockException {
        initService(pContext, pServiceConfig, false, false);

        log("Sending data to the device...");

        GenericChannel vChannel = getChannel();
        S1Protocol vS1Protocol = getProtocol();
        IdentificationResult vIdentificationResult = getIdentifiers();

        // A SignSimlockException thrown here propagates out of runService, so on failure closeS1
        // and the success result are skipped.
        getUtils().signSimlock(vChannel, pContext, pServiceConfig, vS1Protocol, vIdentificationResult.getIMEI());

        log("...data sent successfully.");


        log("Finalizing service...");
        // isRestartRequested is passed to closeS1, which decides how the session ends. The result
        // is built only after closeS1 returns.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!");
        log("...successfully finalized.");

        return vResult;
    }
}
