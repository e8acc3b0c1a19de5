/*
 * Runs the activation service on an FXT MT6762 device. After initialising the connection, it signs
 * the SIM lock using the device IMEI and system info bytes read over the channel, then reports
 * success. The finally block always attempts a device shutdown and collects the loader logs,
 * whether signing succeeded or threw.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class FXTMT6762Activation extends FXTMT6762ServiceLogic {

    FXTMT6762Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMT6762Activation() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException, SignSimlockException {
        // Starts as NOT_APPLICABLE, so an exception from initService or signSimlock reaches the
        // finally block with that value.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);

            log("Sending data to the device...");
            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!");

        } finally {
            // The result may be replaced by tryShutdownAndGetResult, and the returned value is the
            // one given to the caller.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        log("...successfully finalized.");
        return vResult;
    }
}
