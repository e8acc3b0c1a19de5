/*
 * Runs the activation service on a connected device. It initialises the session, then signs the
 * simlock using the device IMEI and the system info bytes read over the channel. The device is
 * shut down through the shared utilities whether or not signing succeeded.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class FXTSM6125Activation extends FXTSM6125ServiceLogic {

    FXTSM6125Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6125Activation() {
        // default constructor must be declared as the runtime constructor is defined
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SignSimlockException {
        // Stays NOT_APPLICABLE if any step throws, and that value is what the finally block hands
        // to the shutdown call.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(),
                    getProtocol().getSystemInfoBytes(getChannel()));
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!");
        } finally {
            // Runs on both success and failure; the value returned by the shutdown helper becomes
            // the result, and loader logs are stored into the config either way.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        // Reached only when no exception escaped the try block.
        log("...successfully finalized.");
        return vResult;
    }

}
