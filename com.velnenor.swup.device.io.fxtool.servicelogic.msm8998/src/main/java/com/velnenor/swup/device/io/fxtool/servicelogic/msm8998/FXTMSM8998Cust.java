/*
 * Runs the customize service. It sends the partition image, boot delivery, application software,
 * FSP, MSCDF and ELabel content, then finalizes. If FSP reported that activation is needed, the
 * context does not ask to skip it and an online check passes, it then signs the simlock over the
 * channel. Finally it shuts down and builds the result from whether activation is still required
 * and whether it was performed. The loader logs are saved however the method ends.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class FXTMSM8998Cust extends FXTMSM8998ServiceLogic {

    FXTMSM8998Cust(final FxToolProtocol pProtocol,
                   final FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998Cust() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(final ExecutingContext pContext,
                                    final ExecutingServiceConfig pConfig
                                    )
                                    throws IOException, SAXException,
                                    ParserConfigurationException,
                                    TamperSimlockException,
                                    ServiceMisconfiguredException,
                                    SignSimlockException
                                    {
        ServiceResult vResult;

        try {
            // Both flags are true here, while the activation, battery reset, BLSL and ETS services
            // pass false for both.
            initService(pContext, true, true);
            log("Sending data to the device...");
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig);
            // File names returned by the partition and boot steps are collected and handed to
            // sendAppSw as its exclusion list. An empty Optional adds nothing, so the list holds
            // zero, one or two names.
            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw);

            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
            // The returned flag seeds vActivationRequired; the FSP exclusion list starts empty.
            boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);
            sendMSCDF(pConfig);
            sendELabel(pConfig);
            log("...data sent successfully.");
            finalizeService(pConfig, false);

            boolean vActivationPerformed = false;
            // All three conditions must hold. Because && stops at the first false, checkOnline
            // runs only when the first two are true.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                FxToolChannel vChannel = getChannel().getSubChannel(FxToolChannel.class);
                FxToolProtocol vProtocol = getProtocol();
                IdentificationResult vIdentificationResult = getIdentifiers();
                getUtils().signSimlock(
                    vChannel, pContext, pConfig, vProtocol, vIdentificationResult.getIMEI(),
                    vProtocol.getSystemInfoBytes(vChannel));
                log("...data sent successfully.");
                // Clearing the flag means getCustomizeResult sees (false, true) after activation,
                // (true, false) when activation was needed but skipped or offline, and (false,
                // false) when it was never needed.
                vActivationRequired = false;
                vActivationPerformed = true;
            }
            shutDown();
            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
