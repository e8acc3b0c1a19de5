/*
 * Activation service logic for the MT6757 target. After initialising the service with both
 * initService flags false, it signs the simlock with the device IMEI over the current channel and
 * protocol. It then closes the S1 session, passing on whether a restart was requested, and reports
 * a successful ACTIVATION result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6757;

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
 * Service Logic for performing the activation.
 */
class S1MT6757Activation extends S1MT6757ServiceLogic {

    S1MT6757Activation(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6757Activation() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
            throws IOException, SignSimlockException {
        // Phase 1: Service initialization
        initService(pContext, pServiceConfig, false, false);

        // Phase 2: Data sending
        log("Sending data to the device...");
        GenericChannel vChannel = getChannel();
        S1Protocol vS1Protocol = getProtocol();
        IdentificationResult vIdentificationResult = getIdentifiers();
        // The IMEI comes from the identifiers held after initService, so this must run after
        // initialisation. A signing failure propagates as SignSimlockException and skips both
        // closing and the result.
        getUtils().signSimlock(vChannel, pContext, pServiceConfig, vS1Protocol, vIdentificationResult.getIMEI());
        log("...data sent successfully.");

        // Phase 3: Service finalization to close the ongoing service as requested
        log("Finalizing service...");
        // Closes the S1 session on the same channel and protocol, forwarding the restart request
        // from the service state.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());

        // Phase 4: Client notification with SR object
        ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL,
                "Activation executed!");
        log("...successfully finalized.");
        // Success is reached only when every earlier step returned normally; failures surface as
        // exceptions, not as a failed result.
        return vResult;
    }
}
