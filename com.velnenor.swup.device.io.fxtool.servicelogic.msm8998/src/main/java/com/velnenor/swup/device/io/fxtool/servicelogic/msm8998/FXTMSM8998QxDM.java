/*
 * Sends QxDM data to the device and then shuts it down over the FxTool sub-channel. Unlike MSCL,
 * there is no synch or secure-erase check before shutdown. The result is SUCCESSFUL only if both
 * steps return without throwing. The finally block sets the loader logs either way.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * MSM8998 QxDM main logic
 */
class FXTMSM8998QxDM extends FXTMSM8998ServiceLogic {

    FXTMSM8998QxDM(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998QxDM() {
    }

    /**
     * {@inheritDoc}
     */
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        try {
            ServiceResult vResult = null;
            // The flags (false, false) are the same as MSCL.
            initService(pContext, false, false);

            log("Sending data to the device...");
            sendQxDM(pConfig);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Shutdown follows directly after the data is sent.
            getUtils().shutdown(
                    getChannel().getSubChannel(FxToolChannel.class),
                    getProtocol());

            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");

            return vResult;
        } finally {
            setLoaderLogs(pConfig);
        }
    }
}
