/*
 * Sends MSCDF data to the device and then finalizes it over the FxTool sub-channel of the
 * context's channel. The synch step runs only when needsSecureErase returns false. That check uses
 * the security state and XFL version read from the context's identification result. Shutdown is
 * called in either case. The success result is built only after shutdown returns. Any exception
 * skips it and propagates to the caller. The finally block sets the loader logs on both paths.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;
import java.util.Optional;

/**
 * MSM8998 MSCL main logic
 */
class FXTMSM8998MSCL extends FXTMSM8998ServiceLogic {

    FXTMSM8998MSCL(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998MSCL() {
    }

    /**
     * {@inheritDoc}
     */
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException {

        try {
            // This stays null until every step has succeeded. On failure the method throws instead
            // of returning.
            ServiceResult vResult = null;
            initService(pContext, false, false);

            log("Sending data to the device...");
            sendMSCDF(pConfig);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Both values are Optionals and are passed to needsSecureErase as they are, so an
            // absent version or state reaches that check as an empty Optional.
            Optional<String> vXflVersion = pContext.getIdentficationResult().getXflVer();
            Optional<SecurityStateType> vSecurityStateType =
                    pContext.getIdentficationResult().getSecurityStateType();
            if (!needsSecureErase(vSecurityStateType, vXflVersion)) {
                // Synch must come before shutdown. It is skipped entirely when secure erase is
                // needed.
                getUtils().synch(
                        getChannel().getSubChannel(FxToolChannel.class),
                        getProtocol());
            }
            // Shutdown is not inside the if, so it runs whether or not synch ran.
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
