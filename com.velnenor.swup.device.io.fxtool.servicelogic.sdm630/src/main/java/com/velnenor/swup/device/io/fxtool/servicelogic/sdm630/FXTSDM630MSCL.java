/*
 * Runs the MSCL service. After initialising the shared service state it sends the MSCDF data, then
 * syncs and shuts down the device through the FxTool sub-channel and reports success. Loader logs
 * are stored in a finally block, so they are kept whether the run succeeds or throws.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * The MSCL concrete logic.
 *
 */
class FXTSDM630MSCL extends FXTSDM630ServiceLogic {

    FXTSDM630MSCL(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM630MSCL() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException {
        ServiceResult vResult;
        try{
            // Both initService flags are false here, as in QxDM, whereas SU and SUCE pass true
            // first and Refurbish passes true second.
            initService(pContext, false, false);
    
            log("Sending data to the device...");
            sendMSCDF(pConfig);
            log("...data sent successfully.");
    
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // The sync runs before the shutdown; QxDM skips the sync and only shuts down.
            getUtils().synch(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            // A result is built only when every step has returned, so any exception leaves vResult
            // unset and propagates after the finally block.
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;

    }

}
