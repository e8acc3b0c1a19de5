/*
 * Runs the SM6350 activation service. After initialising the service, it signs the simlock with
 * the device IMEI and the system info read over the channel. The device is then shut down through
 * the utils. The shutdown and the loader log capture run even when a step throws.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

class FXTSM6350Activation extends FXTSM6350ServiceLogic {

    FXTSM6350Activation(FxToolProtocol pProtocol,
                        FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6350Activation() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pConfig)
            throws IOException, SignSimlockException {

        // This NOT_APPLICABLE value is what reaches tryShutdownAndGetResult if initService or
        // signSimlock throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);
            log("Sending data to the device...");
            // The system info bytes are read from the device just before signing, on the same
            // channel and protocol.
            getUtils().signSimlock(getChannel(), pContext, pConfig,
                    getProtocol(), getIdentifiers().getIMEI(),
                    getProtocol().getSystemInfoBytes(getChannel()));
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");

            // Replaces the default result only after signing has returned normally.
            vResult = new ServiceResult(ServiceType.ACTIVATION,
                    ServiceResultType.SUCCESSFUL, "Activation executed!");
        } finally {
            // Every result, the default included, passes through tryShutdownAndGetResult, and its
            // return value becomes the result. Any exception still propagates after this block.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        // Reached only when no exception left the try block.
        log("...successfully finalized.");
        return vResult;
    }

}
