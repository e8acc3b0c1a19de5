/*
 * Runs the service registered as EMBEDDED_TEST_SOFTWARE. It sends the partition image, boot
 * delivery, application software and FSP content, then syncs unless secure erase is needed, and
 * shuts the device down. Names returned by the partition and boot steps are passed to sendAppSw as
 * exclusions, and the loader logs are saved however the method ends.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class FXTMSM8998ETS extends FXTMSM8998ServiceLogic {
    FXTMSM8998ETS(final FxToolProtocol pProtocol,
                  final FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998ETS() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(final ExecutingContext pContext,
                                    final ExecutingServiceConfig pConfig)
                                    throws IOException, SAXException, ParserConfigurationException,
                                    TamperSimlockException, ServiceMisconfiguredException {


        ServiceResult vResult;

        try {
            initService(pContext, false, false);
            log("Sending data to the device...");
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig);
            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
            // Empty Optionals add nothing, so sendAppSw receives zero, one or two names.
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw);

            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
            sendFSP(pConfig, vExcludeFilesFSP, false);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // The need for secure erase is judged from the XFL version and security state recorded
            // in the context's identification result; when it is needed, the sync step is skipped.
            Optional<String> vXflVersion = pContext.getIdentficationResult().getXflVer();
            Optional<SecurityStateType> vSecurityStateType =
                pContext.getIdentficationResult().getSecurityStateType();
            if (!needsSecureErase(vSecurityStateType, vXflVersion)) {
                getUtils().synch(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            }
            // A shutdown failure throws out of the try block, so SUCCESSFUL is set only after the
            // optional sync and the shutdown have both returned.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
         } finally {
             // Runs on success and on failure alike.
             setLoaderLogs(pConfig);
         }
        return vResult;
    }
}
