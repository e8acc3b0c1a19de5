/*
 * Signs a remote lock: it reads the device's default security setting, then passes it to
 * signRemoteLock together with the channel, context, config, protocol, the identified IMEI and the
 * raw system info bytes, and shuts the device down. Like the other single-step services here, it
 * runs initService with both flags off and skips finalizeService. The loader logs are set in the
 * finally block whether signing succeeds or throws SignRemoteLockException or IOException.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;
import java.util.Optional;

class FXTSDM630TPU extends FXTSDM630ServiceLogic {

    FXTSDM630TPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM630TPU() {

    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pServiceConfig)
            throws IOException, SignRemoteLockException {
        ServiceResult vResult;
        try {
            initService(pContext, false, false);

            log("Sending data to the device...");
            Optional<String> vDefaultSecurity = getProtocol().getDefaultSecurity(getChannel());
            // Only a present value equal to ON, ignoring case, counts as on; an empty Optional or
            // any other value, such as OFF, gives false.
            boolean vDefaultSecurityOn = vDefaultSecurity.isPresent() && "ON".equalsIgnoreCase(vDefaultSecurity.get());

            // Both protocol reads, the default security and the system info bytes, finish before
            // signing starts, on the same channel.
            getUtils().signRemoteLock(getChannel(), pContext, pServiceConfig, getProtocol(), vDefaultSecurityOn,
                    getIdentifiers().getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));

            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Passes the stored channel directly, whereas the other services here ask it for its
            // FxToolChannel sub-channel again.
            getUtils().shutdown(getChannel(), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            setLoaderLogs(pServiceConfig);
        }
        return vResult;
    }
}
